/*
 * Copies the int extra "id" from the launching intent into the activity's id field when ARouter
 * injects it. If the extra is absent, the field keeps its current value, which is 0 unless already
 * set.
 */
package com.mirelor.jhsalescloud.Activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CustomerCreateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CustomerCreateActivity substitute = (CustomerCreateActivity)target;
    // The field's own value is passed as the default, so a missing extra leaves id unchanged.
    substitute.id = substitute.getIntent().getIntExtra("id", substitute.id);
  }
}
