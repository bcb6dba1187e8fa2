/*
 * Holds a recommendation row whose bind ignores its data, so the item view stays exactly as it was
 * inflated.
 */
package app.home.holder;

import android.view.View;

import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import app.recommend.ui.BaseRecommendHolder;

public class EmptyColumnHolder extends BaseRecommendHolder {


    public EmptyColumnHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(RecommendData data) {

    }
}
