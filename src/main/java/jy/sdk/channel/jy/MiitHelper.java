/*
 * Reads the OAID once. When the OAID is non-empty it goes to the updater given at construction;
 * otherwise Jy.setIsSupportOaid(false, -1) is called and the updater is not notified.
 */
package jy.sdk.channel.jy;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;

/**
 * 通过 MSA 设备标识获取 OAID，结果交给 AppIdsUpdater
 */
public class MiitHelper {
    private final AppIdsUpdater appIdsUpdater;

    public MiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        String oaid = JLibrary.getOAID();
        if (TextUtils.isEmpty(oaid)) {
            Jy.setIsSupportOaid(false, -1);
            return;
        }
        appIdsUpdater.OnIdsAvalid(oaid);
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
