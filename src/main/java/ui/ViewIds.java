package ui;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int chartImage = R.id.chartImage;
    public static int clipHoursEdit = R.id.clipHoursEdit;
    public static int clipLengthLabel = R.id.clipLengthLabel;
    public static int clipLengthRow = R.id.clipLengthRow;
    public static int clipLengthText = R.id.clipLengthText;
    public static int clipMinutesEdit = R.id.clipMinutesEdit;
    public static int clipProgressText = R.id.clipProgressText;
    public static int clipSecondsEdit = R.id.clipSecondsEdit;
    public static int eventDaysEdit = R.id.eventDaysEdit;
    public static int eventDurationLabel = R.id.eventDurationLabel;
    public static int eventDurationRow = R.id.eventDurationRow;
    public static int eventDurationText = R.id.eventDurationText;
    public static int eventHoursEdit = R.id.eventHoursEdit;
    public static int eventMinutesEdit = R.id.eventMinutesEdit;
    public static int frameRateWheel = R.id.frameRateWheel;
    public static int framesProgressText = R.id.framesProgressText;
    public static int helpMenuItem = R.id.helpMenuItem;
    public static int imageSizeWheel = R.id.imageSizeWheel;
    public static int intervalHoursEdit = R.id.intervalHoursEdit;
    public static int intervalMinutesEdit = R.id.intervalMinutesEdit;
    public static int intervalSecondsEdit = R.id.intervalSecondsEdit;
    public static int remainingTimeText = R.id.remainingTimeText;
    public static int rootLayout = R.id.rootLayout;
    public static int shareMenuItem = R.id.shareMenuItem;
    public static int shootingIntervalLabel = R.id.shootingIntervalLabel;
    public static int shootingIntervalRow = R.id.shootingIntervalRow;
    public static int shootingIntervalText = R.id.shootingIntervalText;
    public static int soundButton = R.id.soundButton;
    public static int startPauseButton = R.id.startPauseButton;
    public static int stopButton = R.id.stopButton;
    public static int storageProgressText = R.id.storageProgressText;
    public static int toolbar = R.id.toolbar;
    public static int totalFramesText = R.id.totalFramesText;
    public static int totalStorageText = R.id.totalStorageText;
}
