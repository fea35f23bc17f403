/*
 * Holds the fixed list of named presets, built once by the static block in the order of its names
 * array. indexOf and fromName look presets up by exact name in that list.
 */
package com.dradanex;

import java.util.ArrayList;
import java.util.List;

/**
 * A preset: its settings ship as assets/presets/NAME.txt and its thumbnail as
 * assets/thumbnails/NAME.png.
 */
public class ImagePickerMode {
    public final String name;

    ImagePickerMode(String name) {
        this.name = name;
    }

    /** The example images offered for the user image, indexed by USER_IMAGE_PREDEF_ID. */
    public static final Integer[] PREDEFINED_IMAGES = {
            R.drawable.example_image1, R.drawable.example_image2, R.drawable.example_image3
    };

    /**
     * List position is the index that indexOf returns.
     */
    public static final List<ImagePickerMode> modes = new ArrayList<>();

    static {
        String[] names = {"Super Smoke", "Slick Slime", "Wonderful Waves", "Edgy Experience",
                "Fantastic Filaments", "Tiny Trinkets", "Dancing Dna", "Gleeful Glimmers", "Fancy Fence",
                "Happy Hive", "Super Slime", "Cosmic Chaos", "Radiant Restriction", "Lively Labyrinth",
                "Kitty Kat", "Abstract Adventure", "Kinetic Kaleidoscope", "Elusive Emotion", "Restless Rush",
                "Formidable Force", "Crazy Crayons", "Delightful Daydreaming", "Swarming Snippets",
                "Playful Plasma", "Exotic Energy", "Blinding Bliss", "Fire and Flame", "Electrifying Experience",
                "Magic Marker", "Complex Cells", "Strange Substance", "Fantasy Fireworks", "Impressionist Image",
                "Jittery Jello", "Molten Metal", "Freaky Flames", "Meaningful Mess", "Freaky Fun", "Dashy Dots",
                "Silky Smooth", "Vanishing Vista", "Day Dreaming"};
        // Order matters: the first name gets index 0, so reordering or inserting names shifts the
        // index of every later preset.
        for (String name : names) {
            modes.add(new ImagePickerMode(name));
        }
    }

    /** The index of the named preset, or -1. */
    public static int indexOf(String name) {
        for (int i = 0; i < modes.size(); i++) {
            // A linear scan with case-sensitive String.equals. A null name matches nothing and
            // yields -1, and with duplicate names the first match wins.
            if (modes.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    /** The named preset, or null. */
    public static ImagePickerMode fromName(String name) {
        int index = indexOf(name);
        // For example, "Kitty Kat" sits at index 14 and that preset is returned, while an unknown
        // name gives -1 and so null.
        return index < 0 ? null : modes.get(index);
    }
}
