/*
 * Static switches describing this build and its purchase state, the theme colour, and lists of
 * preset indices drawn from ImagePickerMode.modes. Lock and ad-free status both read
 * BillingHelper.isPaid(), so they always flip together. The random preset pick uses the full index
 * list, not the filtered one.
 */
package com.dradanex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public abstract class AppState {
    /**
     * Picks one of two fixed colours from the volatile dark-theme flag, so each call sees that
     * flag's latest value.
     */
    public static int themeColor() {
        if (AppState.isDarkTheme()) {
            return 0xFF666666;
        }

        return 0xFFEEEEEE;
    }

    public static boolean isReserved() {
        return false;
    }

    private static volatile boolean darkTheme;

    public static boolean isDarkTheme() {
        return darkTheme;
    }

    public static boolean isHidden() {
        return false;
    }

    // This build is the main flavour: not free, not a demo, the full version.
    public static boolean isFree() {
        return false;
    }

    public static boolean isDemo() {
        return false;
    }

    public static boolean isFullVersion() {
        return true;
    }

    public static boolean isLegacyLayout() {
        return false;
    }

    /** Locked until the billing service reports the purchase. */
    public static boolean isLocked() {
        return !BillingHelper.isPaid();
    }

    public static boolean isAdFree() {
        return BillingHelper.isPaid();
    }

    private static final String[] excludedNames = new String[]{"Cosmic Chaos","Kitty Kat","Abstract Adventure","Vanishing Vista","Day Dreaming"};

    /**
     * Walks modes in order, skips any whose name is in excludedNames, and stops once 40 indices
     * are collected; with modes named A, Kitty Kat, B the result is [0, 2].
     */
    public static List<Integer> getUnusedPresetIndices() {
        HashSet<String> excluded = new HashSet<>(Arrays.asList(excludedNames));

        ArrayList<Integer> indices = new ArrayList<>();

        for(int i = 0; i < ImagePickerMode.modes.size() && indices.size() < 40; ++i) {
            if (!excluded.contains(ImagePickerMode.modes.get(i).name)) {
                indices.add(i);
            }
        }

        return indices;
    }

    public static List<Integer> getAllPresetIndices() {
        ArrayList<Integer> indices = new ArrayList<>();

        for(int i = 0; i < ImagePickerMode.modes.size(); ++i) {
            indices.add(i);
        }

        return indices;
    }

    /**
     * Draws uniformly from every mode index; if modes is empty, nextInt(0) throws
     * IllegalArgumentException.
     */
    public static int pickRandomIndex(Random random) {
        List<Integer> indices = AppState.getAllPresetIndices();
        return indices.get(random.nextInt(indices.size()));
    }

    public AppState() {
    }
}
