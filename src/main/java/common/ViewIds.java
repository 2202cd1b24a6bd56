package common;

import com.welrovel.android.photographerscompanion.R;

/**
 * View resource ids, read from the generated R.
 */
public abstract class ViewIds {
    public static int adViewId = R.id.adViewId;
    public static int collapsingToolbarId = R.id.collapsingToolbarId;
    public static int drawerLayoutId = R.id.drawerLayoutId;
    public static int headerImageId = R.id.headerImageId;
    public static int infoTextId = R.id.infoTextId;
    public static int menuAboutId = R.id.menuAboutId;
    public static int menuCameraId = R.id.menuCameraId;
    public static int menuContactId = R.id.menuContactId;
    public static int menuCreditsId = R.id.menuCreditsId;
    public static int menuExitId = R.id.menuExitId;
    public static int menuManualId = R.id.menuManualId;
    public static int menuNdFilterId = R.id.menuNdFilterId;
    public static int menuProId = R.id.menuProId;
    public static int menuRateId = R.id.menuRateId;
    public static int menuSensitivityId = R.id.menuSensitivityId;
    public static int menuSettingsId = R.id.menuSettingsId;
    public static int menuShareId = R.id.menuShareId;
    public static int menuStoreId = R.id.menuStoreId;
    public static int menuSupportId = R.id.menuSupportId;
    public static int navigationViewId = R.id.navigationViewId;
    public static int toolbarId = R.id.toolbarId;
    public static int secondaryButtonId1 = R.id.secondaryButtonId1;
    public static int secondaryButtonId2 = R.id.secondaryButtonId2;
    public static int secondaryButtonId3 = R.id.secondaryButtonId3;
    public static int secondaryButtonId4 = R.id.secondaryButtonId4;
    public static int secondaryButtonId5 = R.id.secondaryButtonId5;
    public static int secondaryButtonId6 = R.id.secondaryButtonId6;
    public static int secondaryButtonId7 = R.id.secondaryButtonId7;
    public static int secondaryButtonId8 = R.id.secondaryButtonId8;
    public static int topButtonId1 = R.id.topButtonId1;
    public static int topButtonId2 = R.id.topButtonId2;
    public static int topButtonId3 = R.id.topButtonId3;
    public static int topButtonId4 = R.id.topButtonId4;
    public static int topButtonId5 = R.id.topButtonId5;
    public static int topButtonId6 = R.id.topButtonId6;
    public static int topButtonId7 = R.id.topButtonId7;
    public static int topButtonId8 = R.id.topButtonId8;
    public static int tileLabelId1 = R.id.tileLabelId1;
    public static int tileLabelId2 = R.id.tileLabelId2;
    public static int tileLabelId3 = R.id.tileLabelId3;
    public static int tileLabelId4 = R.id.tileLabelId4;
    public static int tileLabelId5 = R.id.tileLabelId5;
    public static int tileLabelId6 = R.id.tileLabelId6;
    public static int tileLabelId7 = R.id.tileLabelId7;
    public static int tileLabelId8 = R.id.tileLabelId8;
    public static int tileLabelId9 = R.id.tileLabelId9;
    public static int tileLabelId10 = R.id.tileLabelId10;
    public static int tileLabelId11 = R.id.tileLabelId11;
    public static int tileLabelId12 = R.id.tileLabelId12;
    public static int tileLabelId13 = R.id.tileLabelId13;
    public static int tileLabelId14 = R.id.tileLabelId14;
    public static int tileLabelId15 = R.id.tileLabelId15;
    public static int tileViewId1 = R.id.tileViewId1;
    public static int tileViewId2 = R.id.tileViewId2;
    public static int tileViewId3 = R.id.tileViewId3;
    public static int tileViewId4 = R.id.tileViewId4;
    public static int tileViewId5 = R.id.tileViewId5;
    public static int tileViewId6 = R.id.tileViewId6;
    public static int tileViewId7 = R.id.tileViewId7;
    public static int tileViewId8 = R.id.tileViewId8;
    public static int tileViewId9 = R.id.tileViewId9;
    public static int tileViewId10 = R.id.tileViewId10;
    public static int tileViewId11 = R.id.tileViewId11;
    public static int tileViewId12 = R.id.tileViewId12;
    public static int tileViewId13 = R.id.tileViewId13;
    public static int tileViewId14 = R.id.tileViewId14;
    public static int tileViewId15 = R.id.tileViewId15;
}
