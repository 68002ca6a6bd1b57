package cn.m4399.recharge.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;

import java.util.HashMap;

/**
 * 示例游戏：设置 SDK，创建充值中心，获取配置，点击按钮为一笔游戏订单付款。
 */
public class GameActivity extends Activity {
    private RechargeCenter mRechargeCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new RechargeSettings.Builder().setGameUnion("g100").setGameName("示例游戏")
                .setGameCurrency("元宝", 10).setOrientation(RechargeSettings.PORTRAIT).create();

        mRechargeCenter = new RechargeCenter(this, false, new OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean success, int resultCode, String description, RechargeOrder order) {
                System.out.println("onPayFinished: " + success + ", " + resultCode + ", " + description + ", " + order);
            }

            @Override
            public boolean notifyDeliverGoods(boolean paidSuccess, RechargeOrder order) {
                System.out.println("notifyDeliverGoods: " + paidSuccess + ", " + order);
                return true;
            }
        });
        mRechargeCenter.init();

        Button pay = new Button(this);
        pay.setText("购买 60 元宝（6 元）");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> order = new HashMap<String, String>();
                order.put("token", "example-token");
                order.put("uname", "示例玩家");
                order.put("uid", "20001");
                order.put("server", "s1");
                order.put("mark", "game-order-" + System.currentTimeMillis());
                order.put("je", "6");
                order.put("subject", "60元宝");
                mRechargeCenter.pay(GameActivity.this, order);
            }
        });
        setContentView(pay);
    }

    @Override
    protected void onDestroy() {
        mRechargeCenter.dispose();
        super.onDestroy();
    }
}
