/*
 * Splash screen at "/slash/index" that shows activity_slash for 3000 ms, then opens "/home/index"
 * and finishes itself, so Back from home does not return to it.
 */
package com.mirelor.jhsalescloud.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mirelor.jhsalescloud.R;

@Route(path = "/slash/index")
public class SlashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);

        // The Handler uses the main looper of onCreate's thread; the delayed runnable is never
        // removed, so it still fires if the user leaves sooner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inMain();
            }
        }, 3000);
    }

    private void inMain() {
        ARouter.getInstance().build("/home/index").navigation();
        finish();
    }
}
