/*
 * Animates a balance display counting up from zero to a final amount. setBalanceAnim parses the
 * amount and starts a MybalanceHandler, which re-posts one message to itself every 50 ms. Each
 * step sends a formatted running total to FrontPageActivity's handler, either as BALANCE or as
 * TOTALAMOUNT, and the last step sends the exact final value.
 */
package com.vallanor.impay.ui;

import android.os.Handler;
import android.os.Message;

import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;

public class AccountUIAmountAnim {
   
    /**
     * 设置余额动画
     * textViewType 等于1 刷新顶部账户余额，其他值 刷新中部结余营业收入
     * @param textViewType 刷新目标
     * @param balanceValue 最终显示的金额
     * */
    public  void setBalanceAnim(final int textViewType, final String balanceValue) {
        // A null amount starts nothing; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        if(null==balanceValue) return;
		LogUtil.printError(balanceValue);
        long balance = Long.parseLong(balanceValue);
       
		// A new handler is made per call on the caller's Looper, so overlapping calls animate
		// independently. An arg1 of 30 equals TIMES, which marks the first frame.
		Handler mBalanceHandler = new MybalanceHandler(30, balanceValue);
		final Message msg = new Message();
		msg.obj = balance;
		msg.arg1 = 30;
		if(textViewType == 1) {
			msg.what = 1;
		} else {
			msg.what = 2;
		}
		mBalanceHandler.sendMessage(msg);
	}

    class MybalanceHandler extends Handler {
        long showBalance1 = 0;
        long showBalance2 = 0;
        int TIMES = 30;
        String balanceValue;
        public MybalanceHandler(int ts, String balanceValue) {
            this.TIMES = ts;
            this.balanceValue = balanceValue;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long balance = (Long) msg.obj;
            if (msg.what == 1) {
                int count = msg.arg1;
                // The first frame shows zero, and each later frame adds balance/TIMES, truncated.
                // For 3000, frames 29 down to 2 add 100 each and reach 2800; then the exact 3000
                // is sent.
                if(count == TIMES){
                    showBalance1 = 0;
                }else {
                    showBalance1 += balance/TIMES;
                }
                String strBalance2 = MoneyEncoder.decodeFormat(showBalance1 + "");
                // Only the Message object comes from AccountUITop's handler; sendMessage delivers
                // it to FrontPageActivity.mHandler.
                Message msgUITop = AccountUITop.mHandler.obtainMessage();
    			msgUITop.what = FrontPageActivity.BALANCE;
    			msgUITop.obj = strBalance2.replace("￥", "");
    			FrontPageActivity.mHandler.sendMessage(msgUITop);
    			
                Message msg2 = new Message();
                msg2.obj = balance;
                msg2.what = 1;
                count--;
                msg2.arg1 = count;
                // Frames continue while count is above 1, so 29 frames take about 1.4 s. The final
                // text is formatted from balanceValue itself, which covers the shortfall from
                // truncated steps.
                if (count > 1) {
                    MybalanceHandler.this.sendMessageDelayed(msg2, 50);
                }else{
                	String strBalance3 = MoneyEncoder.decodeFormat(balanceValue + "");
                	Message msgUITop1 = AccountUITop.mHandler.obtainMessage();
        			msgUITop1.what = FrontPageActivity.BALANCE;
        			msgUITop1.obj = strBalance3.replace("￥", "");
        			FrontPageActivity.mHandler.sendMessage(msgUITop1);
                }
            } else if(msg.what == 2){
                int count = msg.arg1;
                // Same count-up as the BALANCE branch, with its own running total.
                if(count == TIMES){
                    showBalance2 = 0;
                }else {
                    showBalance2 += balance/TIMES;
                }
                String strBalance = MoneyEncoder.decodeFormat(showBalance2 + "");
                Message msgUIMiddle = AccountUIMiddle.mHandler.obtainMessage();
    			msgUIMiddle.what = AccountUIMiddle.TOTALAMOUNT;
    			msgUIMiddle.obj = strBalance.replace("￥", "");
    			FrontPageActivity.mHandler.sendMessage(msgUIMiddle);
    			
                Message msg2 = new Message();
                msg2.obj = balance;
                msg2.what = 2;
                count--;
                msg2.arg1 = count;
                if (count > 1) {
                    MybalanceHandler.this.sendMessageDelayed(msg2, 50);
                }else{
                	String strBalance1 = MoneyEncoder.decodeFormat(balanceValue + "");
                	Message msgUIMiddle1 = AccountUIMiddle.mHandler.obtainMessage();
    			msgUIMiddle1.what = AccountUIMiddle.TOTALAMOUNT;
    			msgUIMiddle1.obj = strBalance1.replace("￥", "");
    			FrontPageActivity.mHandler.sendMessage(msgUIMiddle1);
                }
            }
        }
    }

}
