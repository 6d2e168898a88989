/*
 * Gates the first launch behind a privacy consent dialog. onCreate reads the private_allow flag
 * from the "default" preferences. When the flag is set it forwards straight to MainActivity;
 * otherwise it shows a non-cancelable dialog whose message links to PrivateContentActivity.
 * Agreeing stores the flag and opens MainActivity, while the neutral button closes the activity
 * without storing anything, so the dialog appears again on the next launch.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * desc:第一次启动app显示 隐私声明.
 */
public class PrivateActivity extends Activity {
    private SharedPreferences sp;
    private TextView tvMessage;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp=getSharedPreferences("default", MODE_PRIVATE);
        // The early path still has to call super.onCreate before returning, because Android throws
        // if an Activity's onCreate never reaches its super call.
        if(sp.getBoolean("private_allow",false)){
            Intent intent=new Intent();
            intent.setClass(PrivateActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(this);
        dialogBuilder.setTitle("应用隐私声明");
        SpannableString spStr;
        spStr = new SpannableString("请你务必审慎阅读，充分理解\"隐私政策各条款\"包括不限于监控应用程序状态，操作日志等，你可以在设置中查看，变更，删除并管理你的授权。\n你可以阅读《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。");
        // Offsets 71 to 76 (end 77 exclusive) cover the 《隐私政策》 title in the text above, with each
        // escaped quote and the newline counted as one character; editing the text means
        // recounting them.
        spStr.setSpan(new Clickable(listener), 71, 77, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_private, null);
        tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(spStr);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so back and outside taps cannot dismiss it; one of the two buttons must
        // be pressed.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("private_allow",true);
                // commit() writes synchronously, so the flag is stored before MainActivity starts
                // and the next launch takes the early path.
                edit.commit();
                Intent intent=new Intent();
                intent.setClass(PrivateActivity.this, MainActivity.class);
                startActivity(intent);
                PrivateActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNeutralButton("暂不使用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrivateActivity.this.finish();
            }
        });
        dialogBuilder.create().show();
        super.onCreate(savedInstanceState);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(PrivateActivity.this,PrivateContentActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Span that forwards clicks on the linked text to listener, which opens
     * PrivateContentActivity; LinkMovementMethod on the TextView is what delivers those clicks.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等...
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the paint's link colour without an underline.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
