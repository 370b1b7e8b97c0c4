/*
 * Builds a square card for one home, stacking three views in this FrameLayout at the activity's
 * btsize: a button whose icon depends on the home's level, a frame image over it, and the card's
 * index in the corner. Tapping the button hands the home data, the index and the icon back to the
 * activity's showHome.
 */
package org.cocos2dx.lua;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地图上方的头像按钮
 *
 */
public class MC_NodeHomeCard extends FrameLayout {
    private int mIndex;
    public MapMainActivity mActivity;
    public Button bnt;
    public MC_HomeData mData;

    public MC_NodeHomeCard(MC_HomeData  mData,MapMainActivity mActivity,int ind) {
        super(mActivity);
        this.mData = mData;
        this.mActivity  = mActivity;
        this.mIndex = ind;
        int level = this.mData.getHomeLevel();
        // Levels 2 and 3 map to icon numbers 12 and 13, and any other level is used as is, so
        // level 1 loads build_icon1.png.
        if(level == 2)
            level = 12;
        else if(level == 3)
            level = 13;

        bnt = new Button(mActivity);
        bnt.setText("");
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                mActivity.btsize,
                mActivity.btsize);
        bnt.setLayoutParams(buttonParams);
        String imgname = "res/pic/icon/build/build_icon"+level+".png";
        bnt.setBackground(mActivity.assets2Drawable(mActivity,imgname));
        bnt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current background is passed, so showHome receives the same icon
                // that is drawn on this card.
                MC_NodeHomeCard.this.mActivity.showHome(MC_NodeHomeCard.this.mData,mIndex, bnt.getBackground());
            }
        });
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                mActivity.btsize,
                mActivity.btsize);
        // The card's own layout params are LinearLayout params, which suit a LinearLayout parent.
        this.setLayoutParams(para);

        addView(bnt);


        ImageView bian = new ImageView(mActivity);
        bian.setLayoutParams(new LayoutParams(
                mActivity.btsize,
                mActivity.btsize));
        // The frame is added after the button, so it is drawn on top. An ImageView is not
        // clickable by default, so taps still reach the button underneath.
        addView(bian);

        bian.setScaleType(   ImageView.ScaleType.CENTER_CROP);
        Drawable frameDrawable = mActivity.assets2Drawable(mActivity,"res/headbian.png");
        bian.setImageDrawable(frameDrawable);


        TextView indexText = new TextView(mActivity);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        indexParams.gravity = Gravity.BOTTOM|Gravity.LEFT;
        indexText.setText(""+mIndex);
        indexText.setLayoutParams(indexParams);
        indexText.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        indexText.setTextColor(Color.rgb(255,124,0));
        addView(indexText);

    }
}
