/*
 * Contract through which a network request reports that it has started and what it returned.
 */
package com.selnomex.jdb.user.net;

import com.selnomex.jdb.user.bean.ResultEntity;

import okhttp3.Call;

public interface NetCallback {

    void onNetComplete(ResultEntity result);

    void onNetStart(Call call);
}
