/*
 * Callback that receives a loaded MicroConfig.
 */
package app.home.recommend.microconfig;

import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;

public interface MicroConfigCallback {

    void onMicroConfig(MicroConfig microConfig);

}
