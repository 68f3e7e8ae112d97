// Stands in for AndFix's PatchManager. Applying a patch rewrites methods inside the Android runtime,
// which cannot be rebuilt here: this keeps the patch files it is handed and applies nothing.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PatchManager {
    public final List<String> patches = new ArrayList<>();

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) {
        patches.add(path);
    }
}
