package com.quanotra.mitube.ui.DashcamSettings.BLESetting;

import com.quanotra.ble.project.nabi.data.MenuSettingList;
import com.quanotra.ble.project.nabi.data.VendorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no setting state of its own beyond the lookup lists, and those are rebuilt by every call
 * that reads them, so results depend only on the arguments passed in.
 */
public class FitowBTValueConverterUtil
{
    /**
     * Option lookup tables, one per setting: a string's position is the numeric value that setting
     * uses, so mDistanceUnitList holds METRIC at 0 and IMPERIAL at 1. Each stays null until
     * initSetting() assigns a fresh list.
     */
    private List<String> mDistanceUnitList;
    private List<String> mEV;
    private List<String> mFatigueAlert;
    private List<String> mFlicker;
    private List<String> mFCWS;
    private List<String> mGSensor;
    private List<String> mGpsType;
    private List<String> mHeadLight;
    private List<String> mLDWS;
    private List<String> mPkDetection;
    private List<String> mPkGSensor;
    private List<String> mPkMode;
    private List<String> mPkMotion;
    private List<String> mREV;
    private List<String> mRtcDaylight;
    private List<String> mRtcGps;
    private List<String> mRtcTimezone;
    private List<String> mSAG;
    private List<String> mScrtyLED;
    private List<String> mSndVolume;
    private List<String> mSndWelcome;
    private List<String> mSpcamAlert;
    private List<String> mSpcamDist;
    private List<String> mSpcamMethod;
    private List<String> mStampSpd;
    private List<String> mStampType;
    private List<String> mVideoClipTime;
    private List<String> mVideoRes;
    private List<String> mWDR;
    private List<String> mWpsSta;
    /**
     * Ends every row, the last one included, so each response finishes with a newline and splits
     * into rows on this character alone.
     */
    private final String DEF_SYMBOL_SEPERATOR = "\n";
    /**
     * Follows every option in a list row, the last one too, so two options render as
     * METRIC,IMPERIAL, with a trailing comma that a reader of the text must expect.
     */
    private final String DEF_SYMBOL_COMMA = ",";

    /**
     * Leaves every lookup list null; the methods that need the lists build them themselves before
     * reading.
     */
    public FitowBTValueConverterUtil()
    {
    }

    /**
     * Returns a fixed identity response whose values do not depend on any device: the status 0,
     * then OK, then one Vendor.DeviceInfo key=value row per property, in the same key order that
     * the VendorInfo overload writes.
     */
    public String getVendorList()
    {
        // Unlike the menu responses, this text begins directly with the status 0 and has no blank
        // first line.
        StringBuilder builder = new StringBuilder();

        builder.append(0).append(DEF_SYMBOL_SEPERATOR)
            .append("OK").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.1080P=").append("NO").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.BT.MAC=").append("28:ed:e0:d2:5b:40").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Brand=").append("Example").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.BuildDate=").append("20200424-1003").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.BuildId=").append("00000000-0000-0000-0000-000000000000").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.BuildRevision=").append("0190").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Company=").append("Example_Corp.").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.FWOTA=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.LiveView=").append("NO").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Model=").append("MiVue J89").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Platform=").append("AIT").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Record.EventFolder=").append("/Event").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Record.ParkingFolder=").append("/Parking").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Record.PhotoFolder=").append("/Photo").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Record.VideoFolder=").append("/Video").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SerialNumber=").append("123e4567-e89b-12d3-a456-426655440000").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportChangePassword=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportDualCamEV=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportGPS=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportMjpegStream=").append("NO").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportPlaybackPreview=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportResetDefault=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportVoiceUpdate=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SupportWPS=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.SwitchCam=").append("YES").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Version.Firmware=").append("VY00.C1.61.BR1CD.06").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Version.Hardware=").append("R03").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Version.SpeedCam=").append("V94.0518.01.04").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.Version.Voice=").append("V01.0102.01.RU").append(DEF_SYMBOL_SEPERATOR)
            .append("Vendor.DeviceInfo.WiFi.MAC=").append("28:ed:e0:d2:5b:3f").append(DEF_SYMBOL_SEPERATOR)
        ;

        return builder.toString();
    }

    /**
     * Builds the identity response from a VendorInfo with one row per field, then adds the two
     * Net.WIFI_AP rows for the access point key and SSID, which the fixed overload does not write.
     * Each field goes through string concatenation, so a null field is written as the word null,
     * and a null vendorInfo throws NullPointerException at the first field read.
     */
    public String getVendorList(VendorInfo vendorInfo)
    {
        // Each row is key, equals sign, value and newline. The rows are joined into content below
        // in a fixed order, so a new row has to be both built here and added to that
        // concatenation.
        String row1080P = "Vendor.DeviceInfo.1080P=" + vendorInfo.mVideo1080P + DEF_SYMBOL_SEPERATOR;
        String rowBTMac = "Vendor.DeviceInfo.BT.MAC=" + vendorInfo.mBTMac + DEF_SYMBOL_SEPERATOR;
        String rowBrand = "Vendor.DeviceInfo.Brand=" + vendorInfo.mBrand + DEF_SYMBOL_SEPERATOR;
        String rowBuildDate = "Vendor.DeviceInfo.BuildDate=" + vendorInfo.mBuildDate + DEF_SYMBOL_SEPERATOR;
        String rowBuildId = "Vendor.DeviceInfo.BuildId=" + vendorInfo.mBuildId + DEF_SYMBOL_SEPERATOR;
        String rowBuildRev = "Vendor.DeviceInfo.BuildRevision=" + vendorInfo.mBuildRevision + DEF_SYMBOL_SEPERATOR;
        String rowCompany = "Vendor.DeviceInfo.Company=" + vendorInfo.mCompany + DEF_SYMBOL_SEPERATOR;
        String rowFWOTA = "Vendor.DeviceInfo.FWOTA=" + vendorInfo.mFWOTA + DEF_SYMBOL_SEPERATOR;
        String rowLiveView = "Vendor.DeviceInfo.LiveView=" + vendorInfo.mLiveView + DEF_SYMBOL_SEPERATOR;
        String rowModel = "Vendor.DeviceInfo.Model=" + vendorInfo.mModel + DEF_SYMBOL_SEPERATOR;
        String rowPlatform = "Vendor.DeviceInfo.Platform=" + vendorInfo.mPlatform + DEF_SYMBOL_SEPERATOR;
        String rowEventFolder = "Vendor.DeviceInfo.Record.EventFolder=" + vendorInfo.mEventFolder + DEF_SYMBOL_SEPERATOR;
        String rowParkingFolder = "Vendor.DeviceInfo.Record.ParkingFolder=" + vendorInfo.mParkingFolder + DEF_SYMBOL_SEPERATOR;
        String rowPhotoFolder = "Vendor.DeviceInfo.Record.PhotoFolder=" + vendorInfo.mPhotoFolder + DEF_SYMBOL_SEPERATOR;
        String rowVideoFolder = "Vendor.DeviceInfo.Record.VideoFolder=" + vendorInfo.mVideoFolder + DEF_SYMBOL_SEPERATOR;

        // Serial number and capability fields are written through plain string conversion, so the
        // text after each equals sign is whatever the field's type converts to, with no YES/NO
        // mapping done here.
        String rowSerialNumber = "Vendor.DeviceInfo.SerialNumber=" + vendorInfo.mSerialNumber + DEF_SYMBOL_SEPERATOR;
        String rowSupportChangePassword = "Vendor.DeviceInfo.SupportChangePassword=" + vendorInfo.mSupportChangePassword + DEF_SYMBOL_SEPERATOR;
        String rowSupportDualCamEV = "Vendor.DeviceInfo.SupportDualCamEV=" + vendorInfo.mSupportDualCamEV + DEF_SYMBOL_SEPERATOR;
        String rowSupportGPS = "Vendor.DeviceInfo.SupportGPS=" + vendorInfo.mSupportGPS + DEF_SYMBOL_SEPERATOR;
        String rowSupportMjpegStream = "Vendor.DeviceInfo.SupportMjpegStream=" + vendorInfo.mSupportMjpegStream + DEF_SYMBOL_SEPERATOR;
        String rowSupportPlaybackPreview = "Vendor.DeviceInfo.SupportPlaybackPreview=" + vendorInfo.mSupportPlaybackPreview + DEF_SYMBOL_SEPERATOR;
        String rowSupportResetDefaut = "Vendor.DeviceInfo.SupportResetDefault=" + vendorInfo.mSupportResetDefault + DEF_SYMBOL_SEPERATOR;
        String rowSupportVoiceUpdates = "Vendor.DeviceInfo.SupportVoiceUpdate=" + vendorInfo.mSupportVoiceUpdates + DEF_SYMBOL_SEPERATOR;
        String rowSupportWPS = "Vendor.DeviceInfo.SupportWPS=" + vendorInfo.mSupportWPS + DEF_SYMBOL_SEPERATOR;
        String rowSwitchCam = "Vendor.DeviceInfo.SwitchCam=" + vendorInfo.mSwitchCam + DEF_SYMBOL_SEPERATOR;

        // Version rows come after the capability rows and before the WiFi MAC row, matching the
        // order the fixed overload uses.
        String rowVerFw = "Vendor.DeviceInfo.Version.Firmware=" + vendorInfo.mVersionFirmware + DEF_SYMBOL_SEPERATOR;
        String rowVerHw = "Vendor.DeviceInfo.Version.Hardware=" + vendorInfo.mVersionHardware + DEF_SYMBOL_SEPERATOR;
        String rowVerSpeedCams = "Vendor.DeviceInfo.Version.SpeedCam=" + vendorInfo.mVersionSpeedCams + DEF_SYMBOL_SEPERATOR;
        String rowVerVoice = "Vendor.DeviceInfo.Version.Voice=" + vendorInfo.mVersionVoice + DEF_SYMBOL_SEPERATOR;
        String rowWiFiMac = "Vendor.DeviceInfo.WiFi.MAC=" + vendorInfo.mWifiMac + DEF_SYMBOL_SEPERATOR;

        // These two rows are placed last, after every Vendor.DeviceInfo row, so code that reads
        // the response up to the WiFi MAC row sees the same rows as from the fixed overload.
        String rowWifiPwd = "Net.WIFI_AP.CryptoKey=" + vendorInfo.mWifiPwd + DEF_SYMBOL_SEPERATOR;
        String rowWifiSsid = "Net.WIFI_AP.SSID=" + vendorInfo.mWifiSSiD + DEF_SYMBOL_SEPERATOR;

        // The int 0 followed by the String separator makes Java concatenate as text, so the first
        // line is the character 0 and the second is OK, exactly as in the fixed overload.
        String content = 0 + DEF_SYMBOL_SEPERATOR
                + "OK" + DEF_SYMBOL_SEPERATOR

                + row1080P
                + rowBTMac
                + rowBrand
                + rowBuildDate
                + rowBuildId
                + rowBuildRev
                + rowCompany
                + rowFWOTA
                + rowLiveView
                + rowModel
                + rowPlatform
                + rowEventFolder
                + rowParkingFolder
                + rowPhotoFolder
                + rowVideoFolder
                + rowSerialNumber
                + rowSupportChangePassword
                + rowSupportDualCamEV
                + rowSupportGPS
                + rowSupportMjpegStream
                + rowSupportPlaybackPreview
                + rowSupportResetDefaut
                + rowSupportVoiceUpdates
                + rowSupportWPS
                + rowSwitchCam
                + rowVerFw
                + rowVerHw
                + rowVerSpeedCams
                + rowVerVoice
                + rowWiFiMac
                + rowWifiPwd
                + rowWifiSsid
        ;

        return content;
    }


 /**
  * Returns a fixed menu response: a blank first line, the status 0 and OK, then the current values
  * from AdasCalibr through LDWS, then one Camera.Menu.List row of comma-terminated options per
  * setting, then the remaining current values. The MenuSettingList overload writes the same keys
  * in the same order.
  */
 public String getMenuSettingList()
    {
        StringBuilder builder = new StringBuilder();

        // Starting with the separator puts an empty line before the status 0, which the vendor
        // responses do not have; both menu overloads keep this leading newline.
        builder.append(DEF_SYMBOL_SEPERATOR).append(0).append(DEF_SYMBOL_SEPERATOR)
            .append("OK").append(DEF_SYMBOL_SEPERATOR)

            .append("Camera.Menu.AdasCalibr=").append(194).append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.DefMode=").append("VIDEO").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.DistanceUnit=").append("METRIC").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.EV=").append("EV0").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.FCWS=").append("OFF").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.FWversion=").append("NA").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.FatigueAlert=").append("2HR").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.Flicker=").append("50Hz").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.GSensor=").append("LEVEL2").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.GpsType=").append("GPS").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.HeadLight=").append("ON").append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.LDWS=").append("OFF").append(DEF_SYMBOL_SEPERATOR)

            .append("Camera.Menu.List.AdasCalibr=").append(240).append(DEF_SYMBOL_COMMA)
                .append(118).append(DEF_SYMBOL_COMMA).append(240).append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.DistanceUnit=").append("METRIC").append(DEF_SYMBOL_COMMA)
                .append("IMPERIAL").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.EV=").append("EVN100").append(DEF_SYMBOL_COMMA)
                .append("EVN067").append(DEF_SYMBOL_COMMA).append("EVN033").append(DEF_SYMBOL_COMMA)
                .append("EV0").append(DEF_SYMBOL_COMMA).append("EVP033").append(DEF_SYMBOL_COMMA)
                .append("EVP067").append(DEF_SYMBOL_COMMA).append("EVP100").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.FCWS=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.FatigueAlert=").append("2HR").append(DEF_SYMBOL_COMMA)
                .append("3HR").append(DEF_SYMBOL_COMMA).append("4HR").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.GSensor=").append("LEVEL0").append(DEF_SYMBOL_COMMA)
                .append("LEVEL1").append(DEF_SYMBOL_COMMA).append("LEVEL2").append(DEF_SYMBOL_COMMA)
                .append("LEVEL3").append(DEF_SYMBOL_COMMA).append("LEVEL4").append(DEF_SYMBOL_COMMA)
                .append("LEVEL5").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.GpsType=").append("GPS").append(DEF_SYMBOL_COMMA)
                .append("GLONASS").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.HeadLight=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.LDWS=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.PkDetection=").append("BOTH").append(DEF_SYMBOL_COMMA)
                .append("GSENSOR").append(DEF_SYMBOL_COMMA).append("MOTION").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.PkGSensor=").append("LOW").append(DEF_SYMBOL_COMMA)
                .append("MEDIUM").append(DEF_SYMBOL_COMMA).append("HIGH").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.PkMode=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.PkMotion=").append("LOW").append(DEF_SYMBOL_COMMA)
                .append("MEDIUM").append(DEF_SYMBOL_COMMA).append("HIGH").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.REV=").append("EVN100").append(DEF_SYMBOL_COMMA)
                .append("EVN067").append(DEF_SYMBOL_COMMA).append("EVN033").append(DEF_SYMBOL_COMMA)
                .append("EV0").append(DEF_SYMBOL_COMMA).append("EVP033").append(DEF_SYMBOL_COMMA)
                .append("EVP067").append(DEF_SYMBOL_COMMA).append("EVP100").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.RtcDaylight=").append("OFF").append(DEF_SYMBOL_COMMA)
                .append("P1HR").append(DEF_SYMBOL_COMMA).append("P30MIN").append(DEF_SYMBOL_COMMA)
                .append("M1HR").append(DEF_SYMBOL_COMMA).append("M30MIN").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.RtcGps=").append("USEGPS").append(DEF_SYMBOL_COMMA)
                .append("MANUAL").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.RtcTimezone=").append("M12").append(DEF_SYMBOL_COMMA)
                .append("M11").append(DEF_SYMBOL_COMMA).append("M10").append(DEF_SYMBOL_COMMA)
                .append("M09").append(DEF_SYMBOL_COMMA).append("M08").append(DEF_SYMBOL_COMMA)
                .append("M07").append(DEF_SYMBOL_COMMA).append("M06").append(DEF_SYMBOL_COMMA)
                .append("M05").append(DEF_SYMBOL_COMMA).append("M04").append(DEF_SYMBOL_COMMA)
                .append("M03").append(DEF_SYMBOL_COMMA).append("M02").append(DEF_SYMBOL_COMMA)
                .append("M01").append(DEF_SYMBOL_COMMA).append("Z00").append(DEF_SYMBOL_COMMA)
                .append("P01").append(DEF_SYMBOL_COMMA).append("P02").append(DEF_SYMBOL_COMMA)
                .append("P03").append(DEF_SYMBOL_COMMA).append("P04").append(DEF_SYMBOL_COMMA)
                .append("P05").append(DEF_SYMBOL_COMMA).append("P06").append(DEF_SYMBOL_COMMA)
                .append("P07").append(DEF_SYMBOL_COMMA).append("P08").append(DEF_SYMBOL_COMMA)
                .append("P09").append(DEF_SYMBOL_COMMA).append("P10").append(DEF_SYMBOL_COMMA)
                .append("P11").append(DEF_SYMBOL_COMMA).append("P12").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SAG=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.ScrtyLED=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SndVolume=").append("LEVEL0").append(DEF_SYMBOL_COMMA)
                .append("LEVEL1").append(DEF_SYMBOL_COMMA).append("LEVEL2").append(DEF_SYMBOL_COMMA)
                .append("LEVEL3").append(DEF_SYMBOL_COMMA).append("LEVEL4").append(DEF_SYMBOL_COMMA)
                .append("LEVEL5").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SndWelcome=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SpcamAlert=").append("BEEP").append(DEF_SYMBOL_COMMA)
                .append("VOICE").append(DEF_SYMBOL_COMMA).append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SpcamDist=").append("SHORT").append(DEF_SYMBOL_COMMA)
                .append("MEDIUM").append(DEF_SYMBOL_COMMA).append("LONG").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.SpcamMethod=").append("SMART").append(DEF_SYMBOL_COMMA)
                .append("STANDARD").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.StampSpd=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.StampType=").append("COORDINATE").append(DEF_SYMBOL_COMMA)
                .append("GSENSOR").append(DEF_SYMBOL_COMMA).append("HIDE").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.VideoClipTime=").append("1MIN").append(DEF_SYMBOL_COMMA)
                .append("3MIN").append(DEF_SYMBOL_COMMA).append("5MIN").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.VideoRes=").append("1080P30").append(DEF_SYMBOL_COMMA)
                .append("1440P30").append(DEF_SYMBOL_COMMA).append("1600P25").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.WDR=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.List.WpsSta=").append("ON").append(DEF_SYMBOL_COMMA)
                .append("OFF").append(DEF_SYMBOL_COMMA)
                .append(DEF_SYMBOL_SEPERATOR)

            .append("Camera.Menu.PkDetection=").append("BOTH")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.PkGSensor=").append("MEDIUM")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.PkMode=").append("OFF")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.PkMotion=").append("MEDIUM")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.Property=")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.REV=").append("EV0")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.RtcDaylight=").append("OFF")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.RtcGps=").append("USEGPS")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.RtcTimezone=").append("P03")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SAG=").append("OFF")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SD0=").append("READY")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.ScrtyLED=").append("ON")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SndVolume=").append("LEVEL3")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SndWelcome=").append("ON")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SpcamAlert=").append("VOICE")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SpcamDist=").append("MEDIUM")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.SpcamMethod=").append("STANDARD")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.StampSpd=").append("ON")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.StampType=").append("COORDINATE")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.UIMode=").append("VIDEO")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.VideoClipTime=").append("1MIN")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.VideoRes=").append("1080P30")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.WDR=").append("ON")
                .append(DEF_SYMBOL_SEPERATOR)
            .append("Camera.Menu.WpsSta=").append("OFF")
            .append(DEF_SYMBOL_SEPERATOR)
        ;

        return builder.toString();
    }

    /**
     * Writes the menu response from a MenuSettingList. Each Setting_ field is an index into that
     * setting's lookup list, with -1 meaning a built-in default. Each Menu_ array lists the
     * offered options as indexes, with null meaning a built-in option list. Any other Setting_
     * value or array element must be a valid index, or List.get throws IndexOutOfBoundsException
     * and the call returns nothing. A null settingList throws NullPointerException at the first
     * field read.
     */
    public String getMenuSettingList(MenuSettingList settingList)
    {
        StringBuilder builder = new StringBuilder();
        // Must run before any list lookup below: the lists are null until it does, and it rebuilds
        // them fresh on each call.
        initSetting();

        // AdasCalibr is written as a number, 194 when the field is -1, while DefMode and FWversion
        // are fixed text. Setting_EV of -1 picks mEV index 3, EV0, and Setting_EV of 6 picks
        // EVP100. Flicker gets only this current value row; no Flicker option list row is written
        // below.
        builder.append(DEF_SYMBOL_SEPERATOR).append(0).append(DEF_SYMBOL_SEPERATOR)
                .append("OK").append(DEF_SYMBOL_SEPERATOR)

                .append("Camera.Menu.AdasCalibr=").append((settingList.Setting_AdasCalibr == -1) ? String.valueOf(194) : String.valueOf(
                        settingList.Setting_AdasCalibr)).append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.DefMode=").append("VIDEO").append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.DistanceUnit=").append(
                        (settingList.Setting_DistanceUnit == -1) ? mDistanceUnitList.get(0) : mDistanceUnitList.get(settingList.Setting_DistanceUnit))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.EV=").append((settingList.Setting_EV == -1) ? mEV.get(3) : mEV.get(settingList.Setting_EV)).append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.FCWS=").append(
                        (settingList.Setting_FCWS == -1) ? mFCWS.get(0) : mFCWS.get(settingList.Setting_FCWS))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.FWversion=").append("NA").append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.FatigueAlert=")
                .append(
                        (settingList.Setting_FatigueAlert == -1) ? mFatigueAlert.get(0) : mFatigueAlert.get(settingList.Setting_FatigueAlert))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.Flicker=").append(
                        (settingList.Setting_Flicker == -1) ? mFlicker.get(0) : mFlicker.get(settingList.Setting_Flicker))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.GSensor=").append(
                        (settingList.Setting_GSensor == -1) ? mGSensor.get(0) : mGSensor.get(settingList.Setting_GSensor))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.GpsType=").append(
                        (settingList.Setting_GpsType == -1) ? mGpsType.get(0) : mGpsType.get(settingList.Setting_GpsType))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.HeadLight=").append(
                        (settingList.Setting_HeadLight == -1) ? mHeadLight.get(0) : mHeadLight.get(settingList.Setting_HeadLight))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.LDWS=").append(
                        (settingList.Setting_LDWS == -1) ? mLDWS.get(0) : mLDWS.get(settingList.Setting_LDWS))
                .append(DEF_SYMBOL_SEPERATOR)

        ;

        // Calibration options are numbers, not lookup indexes. Each element is masked with 0xFF so
        // it prints in 0..255, for example -16 becomes 240. A null array gives the fixed
        // 240,118,240, text instead.
        String strAdasCalib = "";
        if (settingList.Menu_AdasCalib == null)
        {
            strAdasCalib = "240,118,240,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_AdasCalib.length; i++)
            {
                strAdasCalib += String.valueOf(settingList.Menu_AdasCalib[i] & 0xFF) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.AdasCalibr=").append(strAdasCalib).append(DEF_SYMBOL_SEPERATOR)
        ;

        // For this and every option row below, a null Menu_ array writes the built-in option text,
        // and otherwise each element picks a string from the lookup list, each followed by a
        // comma. For example, Menu_DistanceUnit of {1, 0} writes IMPERIAL,METRIC, and an empty
        // array writes nothing after the equals sign.
        String strDistanceUnit = "";
        if (settingList.Menu_DistanceUnit == null)
        {
            strDistanceUnit = "METRIC,IMPERIAL,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_DistanceUnit.length; i++)
            {
                strDistanceUnit += mDistanceUnitList.get(settingList.Menu_DistanceUnit[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.DistanceUnit=").append(strDistanceUnit).append(DEF_SYMBOL_SEPERATOR)
        ;

        // EV indexes run from 0 to 6, EVN100 first, EV0 at 3 and EVP100 last, so {2, 3, 4} writes
        // EVN033,EV0,EVP033, and an element of 7 throws.
        String strEV = "";
        if (settingList.Menu_EV == null)
        {
            strEV = "EVN100,EVN067,EVN033,EV0,EVP033,EVP067,EVP100,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_EV.length; i++)
            {
                strEV += mEV.get(settingList.Menu_EV[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.EV=").append(strEV).append(DEF_SYMBOL_SEPERATOR)
        ;

        // FCWS indexes are shifted by the empty first entry of mFCWS: 1 is ON and 2 is OFF, so {1,
        // 2} writes ON,OFF, while an element of 0 writes an empty option, a lone comma.
        String strFCWS = "";
        if (settingList.Menu_FCWS == null)
        {
            strFCWS = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_FCWS.length; i++)
            {
                strFCWS += mFCWS.get(settingList.Menu_FCWS[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.FCWS=").append(strFCWS).append(DEF_SYMBOL_SEPERATOR)
        ;

        // Fatigue alert index 0 to 2 are the hour options and 3 is OFF, so {0, 3} writes 2HR,OFF,.
        String strFatigueAlert = "";
        if (settingList.Menu_FatigueAlert == null)
        {
            strFatigueAlert = "2HR,3HR,4HR,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_FatigueAlert.length; i++)
            {
                strFatigueAlert += mFatigueAlert.get(settingList.Menu_FatigueAlert[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.FatigueAlert=").append(strFatigueAlert).append(DEF_SYMBOL_SEPERATOR)
        ;

        // GSensor index and level number coincide, so {0, 5} writes LEVEL0,LEVEL5, and 6 is out of
        // range.
        String strGSensor = "";
        if (settingList.Menu_GSensor == null)
        {
            strGSensor = "LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_GSensor.length; i++)
            {
                strGSensor += mGSensor.get(settingList.Menu_GSensor[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.GSensor=").append(strGSensor).append(DEF_SYMBOL_SEPERATOR)
        ;

        // GpsType index 0 is GPS and 1 is GLONASS; any element above 1 makes List.get throw.
        String strGpsType = "";
        if (settingList.Menu_GpsType == null)
        {
            strGpsType = "GPS,GLONASS,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_GpsType.length; i++)
            {
                strGpsType += mGpsType.get(settingList.Menu_GpsType[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.GpsType=").append(strGpsType).append(DEF_SYMBOL_SEPERATOR)
        ;

        // HeadLight uses 0 for ON and 1 for OFF, unlike FCWS and LDWS, where the same words sit at
        // 1 and 2.
        String strHeadLight = "";
        if (settingList.Menu_HeadLight == null)
        {
            strHeadLight = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_HeadLight.length; i++)
            {
                strHeadLight += mHeadLight.get(settingList.Menu_HeadLight[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.HeadLight=").append(strHeadLight).append(DEF_SYMBOL_SEPERATOR)
        ;

        // Same shifted indexes as FCWS: 1 writes ON and 2 writes OFF, because mLDWS also starts
        // with an empty entry.
        String strLDWS = "";
        if (settingList.Menu_LDWS == null)
        {
            strLDWS = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_LDWS.length; i++)
            {
                strLDWS += mLDWS.get(settingList.Menu_LDWS[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.LDWS=").append(strLDWS).append(DEF_SYMBOL_SEPERATOR)
        ;

        // PkDetection index 0 is BOTH, 1 GSENSOR and 2 MOTION, so {2} writes MOTION,.
        String strPkDetection = "";
        if (settingList.Menu_PkDetection == null)
        {
            strPkDetection = "BOTH,GSENSOR,MOTION,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_PkDetection.length; i++)
            {
                strPkDetection += mPkDetection.get(settingList.Menu_PkDetection[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.PkDetection=").append(strPkDetection).append(DEF_SYMBOL_SEPERATOR)
        ;

        // LOW, MEDIUM and HIGH sit at 0, 1 and 2; PkMotion below uses the same words and indexes.
        String strPkGSensor = "";
        if (settingList.Menu_PkGSensor == null)
        {
            strPkGSensor = "LOW,MEDIUM,HIGH,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_PkGSensor.length; i++)
            {
                strPkGSensor += mPkGSensor.get(settingList.Menu_PkGSensor[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.PkGSensor=").append(strPkGSensor).append(DEF_SYMBOL_SEPERATOR)
        ;

        // PkMode uses 0 for ON and 1 for OFF.
        String strPkMode = "";
        if (settingList.Menu_PkMode == null)
        {
            strPkMode = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_PkMode.length; i++)
            {
                strPkMode += mPkMode.get(settingList.Menu_PkMode[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.PkMode=").append(strPkMode).append(DEF_SYMBOL_SEPERATOR)
        ;

        // Same index meaning as PkGSensor but read from its own list, mPkMotion, so editing one of
        // those lists does not change the other.
        String strPkMotion = "";
        if (settingList.Menu_PkMotion == null)
        {
            strPkMotion = "LOW,MEDIUM,HIGH,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_PkMotion.length; i++)
            {
                strPkMotion += mPkMotion.get(settingList.Menu_PkMotion[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.PkMotion=").append(strPkMotion).append(DEF_SYMBOL_SEPERATOR)
        ;

        // Reads mREV, whose entries and order match mEV, so {3} writes EV0, just as it does for
        // EV.
        String strREV = "";
        if (settingList.Menu_REV == null)
        {
            strREV = "EVN100,EVN067,EVN033,EV0,EVP033,EVP067,EVP100,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_REV.length; i++)
            {
                strREV += mREV.get(settingList.Menu_REV[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.REV=").append(strREV).append(DEF_SYMBOL_SEPERATOR)
        ;

        // RtcDaylight index 0 is OFF, then P1HR at 1, P30MIN at 2, M1HR at 3 and M30MIN at 4.
        String strRtcDaylight = "";
        if (settingList.Menu_RtcDaylight == null)
        {
            strRtcDaylight = "OFF,P1HR,P30MIN,M1HR,M30MIN,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_RtcDaylight.length; i++)
            {
                strRtcDaylight += mRtcDaylight.get(settingList.Menu_RtcDaylight[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.RtcDaylight=").append(strRtcDaylight).append(DEF_SYMBOL_SEPERATOR)
        ;

        // RtcGps index 0 is USEGPS and 1 is MANUAL.
        String strRtcGps = "";
        if (settingList.Menu_RtcGps == null)
        {
            strRtcGps = "USEGPS,MANUAL,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_RtcGps.length; i++)
            {
                strRtcGps += mRtcGps.get(settingList.Menu_RtcGps[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.RtcGps=").append(strRtcGps).append(DEF_SYMBOL_SEPERATOR)
        ;

        // Timezone indexes run from 0 to 24: M12 at 0, down to M01 at 11, Z00 at 12, then P01 at
        // 13 up to P12 at 24. So {12, 15} writes Z00,P03,.
        String strRtcTimeZone = "";
        if (settingList.Menu_RtcTimezone == null)
        {
            strRtcTimeZone
                    = "M12,M11,M10,M09,M08,M07,M06,M05,M04,M03,M02,M01,Z00,P01,P02,P03,P04,P05,P06,P07,P08,P09,P10,P11,P12,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_RtcTimezone.length; i++)
            {
                strRtcTimeZone += mRtcTimezone.get(settingList.Menu_RtcTimezone[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.RtcTimezone=").append(strRtcTimeZone).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SAG uses 0 for ON and 1 for OFF.
        String strSAG = "";
        if (settingList.Menu_SAG == null)
        {
            strSAG = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SAG.length; i++)
            {
                strSAG += mSAG.get(settingList.Menu_SAG[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SAG=").append(strSAG).append(DEF_SYMBOL_SEPERATOR)
        ;

        // ScrtyLED uses 0 for ON and 1 for OFF.
        String strScrtyLED = "";
        if (settingList.Menu_ScrtyLED == null)
        {
            strScrtyLED = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_ScrtyLED.length; i++)
            {
                strScrtyLED += mScrtyLED.get(settingList.Menu_ScrtyLED[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.ScrtyLED=").append(strScrtyLED).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SndVolume index and level number coincide, 0 to 5, as for GSensor, but read from
        // mSndVolume.
        String strSndVolume = "";
        if (settingList.Menu_SndVolume == null)
        {
            strSndVolume = "LEVEL0,LEVEL1,LEVEL2,LEVEL3,LEVEL4,LEVEL5,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SndVolume.length; i++)
            {
                strSndVolume += mSndVolume.get(settingList.Menu_SndVolume[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SndVolume=").append(strSndVolume).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SndWelcome uses 0 for ON and 1 for OFF.
        String strSndWelcome = "";
        if (settingList.Menu_SndWelcome == null)
        {
            strSndWelcome = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SndWelcome.length; i++)
            {
                strSndWelcome += mSndWelcome.get(settingList.Menu_SndWelcome[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SndWelcome=").append(strSndWelcome).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SpcamAlert index 0 is BEEP, 1 VOICE and 2 OFF, so OFF is last here rather than second.
        String strSpcamAlert = "";
        if (settingList.Menu_SpcamAlert == null)
        {
            strSpcamAlert = "BEEP,VOICE,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SpcamAlert.length; i++)
            {
                strSpcamAlert += mSpcamAlert.get(settingList.Menu_SpcamAlert[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SpcamAlert=").append(strSpcamAlert).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SpcamDist index 0 is SHORT, 1 MEDIUM and 2 LONG.
        String strSpcamDist = "";
        if (settingList.Menu_SpcamDist == null)
        {
            strSpcamDist = "SHORT,MEDIUM,LONG,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SpcamDist.length; i++)
            {
                strSpcamDist += mSpcamDist.get(settingList.Menu_SpcamDist[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SpcamDist=").append(strSpcamDist).append(DEF_SYMBOL_SEPERATOR)
        ;

        // SpcamMethod index 0 is SMART and 1 is STANDARD.
        String strSpcamMethod = "";
        if (settingList.Menu_SpcamMethod == null)
        {
            strSpcamMethod = "SMART,STANDARD,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_SpcamMethod.length; i++)
            {
                strSpcamMethod += mSpcamMethod.get(settingList.Menu_SpcamMethod[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.SpcamMethod=").append(strSpcamMethod).append(DEF_SYMBOL_SEPERATOR)
        ;

        // StampSpd uses 0 for ON and 1 for OFF.
        String strStampSpd = "";
        if (settingList.Menu_StampSpd == null)
        {
            strStampSpd = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_StampSpd.length; i++)
            {
                strStampSpd += mStampSpd.get(settingList.Menu_StampSpd[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.StampSpd=").append(strStampSpd).append(DEF_SYMBOL_SEPERATOR)
        ;

        // StampType index 0 is COORDINATE, 1 GSENSOR and 2 HIDE.
        String strStampType = "";
        if (settingList.Menu_StampType == null)
        {
            strStampType = "COORDINATE,GSENSOR,HIDE,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_StampType.length; i++)
            {
                strStampType += mStampType.get(settingList.Menu_StampType[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.StampType=").append(strStampType).append(DEF_SYMBOL_SEPERATOR)
        ;

        // VideoClipTime index 0 is 1MIN, 1 is 3MIN and 2 is 5MIN.
        String strVideoClipTime = "";
        if (settingList.Menu_VideoClipTime == null)
        {
            strVideoClipTime = "1MIN,3MIN,5MIN,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_VideoClipTime.length; i++)
            {
                strVideoClipTime += mVideoClipTime.get(settingList.Menu_VideoClipTime[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.VideoClipTime=").append(strVideoClipTime).append(DEF_SYMBOL_SEPERATOR)
        ;

        // VideoRes index 0 is 1080P30, 1 is 1440P30 and 2 is 1600P25; index 0 is also the -1
        // default below.
        String strVideoRes = "";
        if (settingList.Menu_VideoRes == null)
        {
            strVideoRes = "1080P30,1440P30,1600P25,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_VideoRes.length; i++)
            {
                strVideoRes += mVideoRes.get(settingList.Menu_VideoRes[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.VideoRes=").append(strVideoRes).append(DEF_SYMBOL_SEPERATOR)
        ;

        // WDR uses 0 for ON and 1 for OFF.
        String strWDR = "";
        if (settingList.Menu_WDR == null)
        {
            strWDR = "ON,OFF,";
        }
        else
        {
            for (int i = 0; i < settingList.Menu_WDR.length; i++)
            {
                strWDR += mWDR.get(settingList.Menu_WDR[i]) + DEF_SYMBOL_COMMA;
            }
        }
        builder.append("Camera.Menu.List.WDR=").append(strWDR).append(DEF_SYMBOL_SEPERATOR)
        ;
        // The WpsSta option row does not read settingList; it is the same fixed ON,OFF, text on
        // every call.
        builder.append("Camera.Menu.List.WpsSta=").append("ON,OFF,").append(DEF_SYMBOL_SEPERATOR)
        ;


        // Defaults for -1 give the same text as the fixed overload: PkGSensor and PkMotion index 1
        // MEDIUM, PkMode 1 OFF, REV 3 EV0, RtcTimezone 15 P03, SAG 1 OFF, SndVolume 3 LEVEL3,
        // SpcamAlert 1 VOICE, SpcamDist 1 MEDIUM and SpcamMethod 1 STANDARD; the others use index
        // 0. Property, SD0, UIMode and WpsSta are fixed text not read from settingList.
        builder.append("Camera.Menu.PkDetection=").append(
                (settingList.Setting_PkDetection == -1) ? mPkDetection.get(0) : mPkDetection.get(settingList.Setting_PkDetection))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.PkGSensor=").append(
                (settingList.Setting_PkGSensor == -1) ? mPkGSensor.get(1) : mPkGSensor.get(settingList.Setting_PkGSensor))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.PkMode=").append(
                (settingList.Setting_PkMode == -1) ? mPkMode.get(1) : mPkMode.get(settingList.Setting_PkMode))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.PkMotion=").append(
                (settingList.Setting_PkMotion == -1) ? mPkMotion.get(1) : mPkMotion.get(settingList.Setting_PkMotion))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.Property=")
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.REV=").append((settingList.Setting_REV == -1) ? mREV.get(3) : mREV.get(settingList.Setting_REV))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.RtcDaylight=").append(
                (settingList.Setting_RtcDaylight == -1) ? mRtcDaylight.get(0) : mRtcDaylight.get(settingList.Setting_RtcDaylight))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.RtcGps=").append((settingList.Setting_RtcGps == -1) ? mRtcGps.get(0) : mRtcGps.get(settingList.Setting_RtcGps))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.RtcTimezone=").append(
                (settingList.Setting_RtcTimezone == -1) ? mRtcTimezone.get(15) : mRtcTimezone.get(settingList.Setting_RtcTimezone))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SAG=").append((settingList.Setting_SAG == -1) ? mSAG.get(1) : mSAG.get(settingList.Setting_SAG))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SD0=").append("READY")
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.ScrtyLED=").append(
                (settingList.Setting_ScrtyLED == -1) ? mScrtyLED.get(0) : mScrtyLED.get(settingList.Setting_ScrtyLED))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SndVolume=").append(
                (settingList.Setting_SndVolume == -1) ? mSndVolume.get(3) : mSndVolume.get(settingList.Setting_SndVolume))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SndWelcome=").append(
                (settingList.Setting_SndWelcome == -1) ? mSndWelcome.get(0) : mSndWelcome.get(settingList.Setting_SndWelcome))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SpcamAlert=").append(
                (settingList.Setting_SpcamAlert == -1) ? mSpcamAlert.get(1) : mSpcamAlert.get(settingList.Setting_SpcamAlert))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SpcamDist=").append(
                (settingList.Setting_SpcamDist == -1) ? mSpcamDist.get(1) : mSpcamDist.get(settingList.Setting_SpcamDist))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.SpcamMethod=").append(
                (settingList.Setting_SpcamMethod == -1) ? mSpcamMethod.get(1) : mSpcamMethod.get(settingList.Setting_SpcamMethod))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.StampSpd=").append(
                (settingList.Setting_StampSpd == -1) ? mStampSpd.get(0) : mStampSpd.get(settingList.Setting_StampSpd))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.StampType=").append(
                (settingList.Setting_StampType == -1) ? mStampType.get(0) : mStampType.get(settingList.Setting_StampType))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.UIMode=").append("VIDEO")
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.VideoClipTime=").append(
                (settingList.Setting_VideoClipTime == -1) ? mVideoClipTime.get(0) : mVideoClipTime.get(settingList.Setting_VideoClipTime))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.VideoRes=").append(
                (settingList.Setting_VideoRes == -1) ? mVideoRes.get(0) : mVideoRes.get(settingList.Setting_VideoRes))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.WDR=").append((settingList.Setting_WDR == -1) ? mWDR.get(0) : mWDR.get(settingList.Setting_WDR))
                .append(DEF_SYMBOL_SEPERATOR)
                .append("Camera.Menu.WpsSta=").append("OFF")
                .append(DEF_SYMBOL_SEPERATOR)
        ;

        return builder.toString();
    }

    /**
     * Replaces every lookup list with a new one and fills it in a fixed order. Each string's
     * position is the number that getMenuSettingList() reads and getBleValue() returns, so
     * reordering, inserting or removing an entry changes what every index means in both
     * directions. Because the lists are rebuilt on each call, changes made to them between calls
     * do not last.
     */
    private void initSetting()
    {
        mDistanceUnitList = new ArrayList<>();
        mEV = new ArrayList<>();
        mFCWS = new ArrayList<>();
        mFatigueAlert = new ArrayList<>();
        mFlicker = new ArrayList<>();
        mGSensor = new ArrayList<>();
        mGpsType = new ArrayList<>();
        mHeadLight = new ArrayList<>();
        mLDWS = new ArrayList<>();
        mPkDetection = new ArrayList<>();
        mPkGSensor = new ArrayList<>();
        mPkMode = new ArrayList<>();
        mPkMotion = new ArrayList<>();
        mREV = new ArrayList<>();
        mRtcDaylight = new ArrayList<>();
        mRtcGps = new ArrayList<>();
        mRtcTimezone = new ArrayList<>();
        mSAG = new ArrayList<>();
        mScrtyLED = new ArrayList<>();
        mSndVolume = new ArrayList<>();
        mSndWelcome = new ArrayList<>();
        mSpcamAlert = new ArrayList<>();
        mSpcamDist = new ArrayList<>();
        mSpcamMethod = new ArrayList<>();
        mStampSpd = new ArrayList<>();
        mStampType = new ArrayList<>();
        mVideoClipTime = new ArrayList<>();
        mVideoRes = new ArrayList<>();
        mWDR = new ArrayList<>();
        mWpsSta = new ArrayList<>();

        mDistanceUnitList.add("METRIC");
        mDistanceUnitList.add("IMPERIAL");

        // Seven EV steps in ascending order with EV0 at index 3, which is the default for
        // Setting_EV of -1.
        mEV.add("EVN100");
        mEV.add("EVN067");
        mEV.add("EVN033");
        mEV.add("EV0");
        mEV.add("EVP033");
        mEV.add("EVP067");
        mEV.add("EVP100");

        // OFF comes last at index 3, after the three hour options.
        mFatigueAlert.add("2HR");
        mFatigueAlert.add("3HR");
        mFatigueAlert.add("4HR");
        mFatigueAlert.add("OFF");

        // Read only for the current Flicker value and by getBleValue through
        // BLE_VIDEO_RECORDING_FREQUENCY; 50Hz at 0 is the -1 default.
        mFlicker.add("50Hz");
        mFlicker.add("60Hz");

        // The empty first entry pushes ON to 1 and OFF to 2, so FCWS values use 1 and 2 while
        // HeadLight uses 0 and 1; getBleValue for FCWS with ON returns 1.
        mFCWS.add("");
        mFCWS.add("ON");
        mFCWS.add("OFF");

        mGSensor.add("LEVEL0");
        mGSensor.add("LEVEL1");
        mGSensor.add("LEVEL2");
        mGSensor.add("LEVEL3");
        mGSensor.add("LEVEL4");
        mGSensor.add("LEVEL5");

        mGpsType.add("GPS");
        mGpsType.add("GLONASS");

        mHeadLight.add("ON");
        mHeadLight.add("OFF");

        // Same layout as mFCWS: the empty entry keeps ON at 1 and OFF at 2.
        mLDWS.add("");
        mLDWS.add("ON");
        mLDWS.add("OFF");

        mPkDetection.add("BOTH");
        mPkDetection.add("GSENSOR");
        mPkDetection.add("MOTION");

        mPkGSensor.add("LOW");
        mPkGSensor.add("MEDIUM");
        mPkGSensor.add("HIGH");

        mPkMode.add("ON");
        mPkMode.add("OFF");

        mPkMotion.add("LOW");
        mPkMotion.add("MEDIUM");
        mPkMotion.add("HIGH");

        // Same entries and order as mEV, kept in a separate list so the two settings can differ.
        mREV.add("EVN100");
        mREV.add("EVN067");
        mREV.add("EVN033");
        mREV.add("EV0");
        mREV.add("EVP033");
        mREV.add("EVP067");
        mREV.add("EVP100");

        mRtcDaylight.add("OFF");
        mRtcDaylight.add("P1HR");
        mRtcDaylight.add("P30MIN");
        mRtcDaylight.add("M1HR");
        mRtcDaylight.add("M30MIN");

        mRtcGps.add("USEGPS");
        mRtcGps.add("MANUAL");


        // 25 zones from M12 to P12 with Z00 at 12; index 15 is P03, the default for
        // Setting_RtcTimezone of -1.
        mRtcTimezone.add("M12");
        mRtcTimezone.add("M11");
        mRtcTimezone.add("M10");
        mRtcTimezone.add("M09");
        mRtcTimezone.add("M08");
        mRtcTimezone.add("M07");
        mRtcTimezone.add("M06");
        mRtcTimezone.add("M05");
        mRtcTimezone.add("M04");
        mRtcTimezone.add("M03");
        mRtcTimezone.add("M02");
        mRtcTimezone.add("M01");
        mRtcTimezone.add("Z00");
        mRtcTimezone.add("P01");
        mRtcTimezone.add("P02");
        mRtcTimezone.add("P03");
        mRtcTimezone.add("P04");
        mRtcTimezone.add("P05");
        mRtcTimezone.add("P06");
        mRtcTimezone.add("P07");
        mRtcTimezone.add("P08");
        mRtcTimezone.add("P09");
        mRtcTimezone.add("P10");
        mRtcTimezone.add("P11");
        mRtcTimezone.add("P12");

        mSAG.add("ON");
        mSAG.add("OFF");

        mScrtyLED.add("ON");
        mScrtyLED.add("OFF");

        // LEVEL3 at index 3 is the default for Setting_SndVolume of -1.
        mSndVolume.add("LEVEL0");
        mSndVolume.add("LEVEL1");
        mSndVolume.add("LEVEL2");
        mSndVolume.add("LEVEL3");
        mSndVolume.add("LEVEL4");
        mSndVolume.add("LEVEL5");

        mSndWelcome.add("ON");
        mSndWelcome.add("OFF");

        // VOICE at index 1 is the default for Setting_SpcamAlert of -1.
        mSpcamAlert.add("BEEP");
        mSpcamAlert.add("VOICE");
        mSpcamAlert.add("OFF");

        mSpcamDist.add("SHORT");
        mSpcamDist.add("MEDIUM");
        mSpcamDist.add("LONG");

        mSpcamMethod.add("SMART");
        mSpcamMethod.add("STANDARD");

        mStampSpd.add("ON");
        mStampSpd.add("OFF");

        mStampType.add("COORDINATE");
        mStampType.add("GSENSOR");
        mStampType.add("HIDE");

        mVideoClipTime.add("1MIN");
        mVideoClipTime.add("3MIN");
        mVideoClipTime.add("5MIN");

        mVideoRes.add("1080P30");
        mVideoRes.add("1440P30");
        mVideoRes.add("1600P25");

        mWDR.add("ON");
        mWDR.add("OFF");

        mWpsSta.add("ON");
        mWpsSta.add("OFF");
    }

    /**
     * The BLE value of a menu value for the setting of that BLESettingPropertyDefine id, read back
     * with the lookup lists of initSetting(): the value's index in the setting's list (-1 when it
     * is not there), or AdasCalibr's number as it is written.
     */
    public int getBleValue(int bleProperty, String value)
    {
        // Builds the lists this call searches; without it the fields could still be null and
        // indexOf would throw NullPointerException.
        initSetting();
        List<String> list;
        // Each case picks the list that getMenuSettingList() uses for the same setting, so the
        // returned index is the value that method turns back into this text. For example,
        // BLE_SYSTEM_DATE_TIME_GPS_TIMEZONE with P03 returns 15, and BLE_VIDEO_RECORDING_EV with
        // EV0 returns 3.
        switch (bleProperty)
        {
            // Calibration is parsed, not looked up, so 194 returns 194, and a non-numeric or null
            // value makes Integer.parseInt throw NumberFormatException.
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_CALIBRATION: return Integer.parseInt(value);
            case BLESettingPropertyDefine.BLE_SYSTEM_DISTANCE_UNIT: list = mDistanceUnitList; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_EV: list = mEV; break;
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_FATIGUE_ALERT: list = mFatigueAlert; break;
            // Because of the empty first entry in mFCWS, ON returns 1 and OFF returns 2 here,
            // while HeadLight and other two-option settings return 0 and 1.
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_FCWS: list = mFCWS; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_FREQUENCY: list = mFlicker; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_SATELLITES: list = mGpsType; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_G_SENSOR: list = mGSensor; break;
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_HEADLIGHT_REMINDER: list = mHeadLight; break;
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_LDWS: list = mLDWS; break;
            case BLESettingPropertyDefine.BLE_PARKING_MODE_DETECTION_METHOD: list = mPkDetection; break;
            case BLESettingPropertyDefine.BLE_PARKING_MODE_G_SENSOR: list = mPkGSensor; break;
            case BLESettingPropertyDefine.BLE_PARKING_MODE_DETECTION: list = mPkMode; break;
            case BLESettingPropertyDefine.BLE_PARKING_MODE_MOTION_DETECTION: list = mPkMotion; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_REV: list = mREV; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_DATE_TIME_GPS_DAYLIGHT: list = mRtcDaylight; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_DATE_TIME: list = mRtcGps; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_DATE_TIME_GPS_TIMEZONE: list = mRtcTimezone; break;
            case BLESettingPropertyDefine.BLE_DRIVING_SAFETY_STOP_AND_GO: list = mSAG; break;
            case BLESettingPropertyDefine.BLE_PARKING_MODE_SECURITY_LED_INDICATOR: list = mScrtyLED; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_VOLUME: list = mSndVolume; break;
            case BLESettingPropertyDefine.BLE_SYSTEM_WELCOME_SOUND: list = mSndWelcome; break;
            case BLESettingPropertyDefine.BLE_SAFETYCAM_ALERT_SOUND: list = mSpcamAlert; break;
            case BLESettingPropertyDefine.BLE_SAFETYCAM_ALERT_DISTANCE: list = mSpcamDist; break;
            case BLESettingPropertyDefine.BLE_SAFETYCAM_ALERT_METHOD: list = mSpcamMethod; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_SPEED_STAMP: list = mStampSpd; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_STAMPS_OPTIONS: list = mStampType; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_VIDEO_CLIP_LENGTH: list = mVideoClipTime; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_RESOLUTION: list = mVideoRes; break;
            case BLESettingPropertyDefine.BLE_VIDEO_RECORDING_WDR: list = mWDR; break;
            // An id with no case returns -1, the same number as a value missing from its list, so
            // a caller cannot tell the two cases apart from the result.
            default: return -1;
        }
        // indexOf compares with equals, so matching is exact and case-sensitive: on for
        // BLE_DRIVING_SAFETY_FCWS returns -1, not 1, and a null value finds nothing because no
        // list holds null.
        return list.indexOf(value);
    }
}
