/*
 * Holds only the callback through which a chosen country or region is handed back.
 */
package com.sobot.telemarketing.dialog;

import com.sobot.callbase.model.SobotCountryRegion;

/**
 * 国家/地区选择的回调（SobotTMCountryRegionAdapter 使用）。
 */
public class SobotTMCountryDialog {

    public interface CountryRegionListener {
        void selectCountryRegion(SobotCountryRegion region);
    }
}
