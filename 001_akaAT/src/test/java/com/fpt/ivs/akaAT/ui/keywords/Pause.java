package com.fpt.ivs.akaAT.ui.keywords;

import com.fpt.ivs.akaAT.common.KeywordInfo;

/** A keyword for RunPlanTest: it waits, so a running plan can be watched and cancelled. */
public class Pause {

    @KeywordInfo(description = "Wait the given number of seconds")
    public void pause(String seconds) throws InterruptedException {
        Thread.sleep(Long.parseLong(seconds) * 1000);
    }
}
