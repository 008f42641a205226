/*
 * Listener handed the decoded menu setting list along with an Error.
 */
package com.quanotra.ble.project.nabi.callback;

import com.quanotra.ble.project.nabi.data.MenuSettingList;

public interface MenuSettingListCallback {
    void didGetMenuSettingList(Error error, MenuSettingList menuSettingList);
}
