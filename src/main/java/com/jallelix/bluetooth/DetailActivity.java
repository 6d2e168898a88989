/*
 * Shows app information under four tabs: a radio group switches which of four views is visible.
 * Two of those views list the labels of the navigation apps and the music apps, read from
 * AppManager once when the activity is created.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eric.bluetooth.manager.AppManager;
import com.eric.bluetooth.model.AppInfo;

public class DetailActivity extends Activity implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup radioGroup;
    private View view_attation,view_music_list,view_navi_list,view_function;
    private TextView tvNavi,tvMusic;
    private AppManager appManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.connection_way);
        setContentView(R.layout.detail);
        appManager = new AppManager(this);
        tvNavi = ((TextView) findViewById(R.id.tv_nav_app_list));
        tvMusic = ((TextView) findViewById(R.id.tv_music_app_list));
        radioGroup = ((RadioGroup) findViewById(R.id.rg_connection));
        view_attation = findViewById(R.id.tv_attention);
        // The music and navigation list views are the same TextViews that are filled with labels
        // below, so switching tabs shows or hides those lists directly.
        view_music_list = findViewById(R.id.tv_music_app_list);
        view_navi_list = findViewById(R.id.tv_nav_app_list);
        view_function = findViewById(R.id.tv_introduction);

        // The lists are filled only here, so apps installed while the activity is open appear only
        // after the activity is created again.
        tvNavi.setText(getLabels(AppManager.APP_TYPE_NAVI));
        tvMusic.setText(getLabels(AppManager.APP_TYPE_MUSIC));

        radioGroup.setOnCheckedChangeListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the labels one per line, with a trailing newline: two apps give label A, a newline,
     * label B and a newline. An empty list from AppManager gives an empty string.
     */
    private String getLabels(int type) {
        StringBuilder labels = new StringBuilder();
        for (AppInfo appInfo : appManager.getAppCountByType(type, false)) {
            labels.append(appInfo.getLabel()).append('\n');
        }
        return labels.toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch makes exactly one of the four views visible. An id that matches no branch
        // leaves visibility as it was.
        if(checkedId == R.id.rb_function_introduction){
            view_attation.setVisibility(View.GONE);
            view_music_list.setVisibility(View.GONE);
            view_navi_list.setVisibility(View.GONE);
            view_function.setVisibility(View.VISIBLE);
        }else if(checkedId == R.id.rb_notice){
            view_attation.setVisibility(View.VISIBLE);
            view_music_list.setVisibility(View.GONE);
            view_navi_list.setVisibility(View.GONE);
            view_function.setVisibility(View.GONE);
        }else if(checkedId == R.id.rb_navi_list){
            view_attation.setVisibility(View.GONE);
            view_music_list.setVisibility(View.GONE);
            view_navi_list.setVisibility(View.VISIBLE);
            view_function.setVisibility(View.GONE);
        }else if(checkedId == R.id.rb_music_list){
            view_attation.setVisibility(View.GONE);
            view_music_list.setVisibility(View.VISIBLE);
            view_navi_list.setVisibility(View.GONE);
            view_function.setVisibility(View.GONE);
        }
    }
}
