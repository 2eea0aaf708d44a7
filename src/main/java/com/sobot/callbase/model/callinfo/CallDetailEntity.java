/*
 * Holds two lists of call records, main and per-party. Nothing here assigns them, so both getters
 * can return null.
 */
package com.sobot.callbase.model.callinfo;
import java.util.List;

public class CallDetailEntity {
    private List<CallMainCDRInfo> mainCDRInfoList;
    private List<CallPartyCDRInfo> partyCDRInfoList;

    public List<CallMainCDRInfo> getMainCDRInfoList() {
        return mainCDRInfoList;
    }

    public List<CallPartyCDRInfo> getPartyCDRInfoList() {
        return partyCDRInfoList;
    }
}
