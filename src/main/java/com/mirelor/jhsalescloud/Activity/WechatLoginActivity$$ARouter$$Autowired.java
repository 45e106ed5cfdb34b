/*
 * Copies the openid, headimgurl and nickname string extras from a WechatLoginActivity's launching
 * intent into its fields of the same names. An extra that is absent leaves its field null.
 */
package com.mirelor.jhsalescloud.Activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WechatLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // A target of any other type fails this cast.
    WechatLoginActivity substitute = (WechatLoginActivity)target;
    substitute.openid = substitute.getIntent().getStringExtra("openid");
    substitute.headimgurl = substitute.getIntent().getStringExtra("headimgurl");
    substitute.nickname = substitute.getIntent().getStringExtra("nickname");
  }
}
