/*
 * Picks default levels for GPU animation, base quality and effects quality from the core count and
 * total RAM, then writes them into the given Config.
 */
package com.dradanex;

import android.app.ActivityManager;
import android.content.Context;

public abstract class QualitySettings {

    public static void noop(){}

    private static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    private static long getRamMb(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

            activityManager.getMemoryInfo(memoryInfo);

            // Converts bytes to MiB, since 0x100000 is 1,048,576; any failure yields 0, which
            // falls into the lower GPU tier.
            return memoryInfo.totalMem / 0x100000L;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void applyDefaults(Config config, Context context) {
        int cpuCount = getCpuCount();
        long ram = getRamMb(context);

        LogUtil.d("QualitySetting", "Ram: " + ram + "MB, Cores: " + cpuCount);

        int gpu, qVal, effects;
        if (cpuCount >= 8 && ram >= 9000) {
            gpu = 4;
        } else {
            gpu = 3;
        }
        qVal = 2;
        effects = 2;

        // Later checks override earlier ones: a device with 4 cores and 6000 MB gets 3/2/2, one
        // with 2 cores gets 2/1/1, and AppState.isFree() forces 4/2/3 regardless of hardware.
        if (cpuCount <= 2) {
            gpu = 2;
            qVal = 1;
            effects = 1;
        }

        if (AppState.isFree()) {
            gpu = 4;
            qVal = 2;
            effects = 3;
        }

        config.setInt(Setting.GPU_ANIMATION, gpu);
        config.setInt(Setting.QUALITY_BASE_VALUE, qVal);
        config.setInt(Setting.EFFECTS_QUALITY, effects);

    }

}
