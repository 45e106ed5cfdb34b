/*
 * Copies the launching Intent's "id" and "fromPage" extras into an OrderDetailActivity's
 * @Autowired fields when ARouter injection runs on it.
 */
package com.mirelor.jhsalescloud.Activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OrderDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OrderDetailActivity substitute = (OrderDetailActivity)target;
    // Passing the field itself as the default keeps id unchanged (0 on a fresh activity) when the
    // Intent has no "id" extra.
    substitute.id = substitute.getIntent().getIntExtra("id", substitute.id);

    substitute.fromPage = substitute.getIntent().getStringExtra("fromPage");
  }
}
