/*
 * Source-only int constants that classify recorded files as none, event, normal, parking or photo.
 */
package com.quanotra.mitube.dvr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FileType {
    int NONE = 0;
    int EVENT = 1;
    int NORMAL = 2;
    int PARKING = 3;
    int PHOTO = 4;
}
