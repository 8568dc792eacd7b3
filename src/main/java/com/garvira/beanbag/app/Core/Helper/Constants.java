/*
 * Holds the shared values the app reads by name: string keys, integer request and result codes,
 * delays and timeouts, default schedule hours and temperatures, scaling divisors for gateway
 * readings, and a few default enum states. The class has no methods and keeps no instance state,
 * so every member is read directly as Constants.NAME. Most fields are static final primitives or
 * String literals, which Java treats as compile-time constants and copies into each class that
 * uses them, so changing one here means recompiling those callers. The enum-typed fields, the
 * boxed Integer and the five non-final Strings are instead read from this class at run time.
 */
package com.garvira.beanbag.app.Core.Helper;

import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.MeasurementUnitType;

public class Constants {

    public static final String EMPTY_STRING = "";
    /**
     * The integer codes in this class run 100 (here) through 108 with no repeats, and
     * REMOVE_DEVICE_SUCCESS_CODE uses 110. Giving two of them the same value would make them
     * indistinguishable wherever one is compared against another.
     */
    public static final int SELECT_TIME_ZONE_CODE = 100;
    public static final int KEY_START_PERCENTAGE = 35;
    public static final int KEY_INSTALLATION_PERCENTAGE = 50;
    public static final int PROGRESS_START = 4;
    /**
     * 120 * 1000 is folded at compile time to 120000, far inside int range. OWNER_CREATION_DELAY
     * folds to 5000 in the same way.
     */
    public static final int CLEAR_GATEWAY_DELAY = 120 * 1000;
    public static final int OWNER_CREATION_DELAY = 5 * 1000;
    public static final String KEY_OTP = "OTP";
    public static final String KEY_OTP_VERIFICATION_TYPE = "OTP_VERIFICATION_TYPE";
    /**
     * The full keys here (DeviceUId, PhysicalDeviceId, SerialNumber) and the short keys below
     * (DUI, PDI, SN) are different strings. Data stored under one set cannot be read back with the
     * other.
     */
    public static final String KEY_DEVICE_DEVICEUID_FULL = "DeviceUId";
    public static final String KEY_DEVICE_PHYSICALDEVICEID_FULL = "PhysicalDeviceId";
    public static final String KEY_DEVICE_SERIALNO_FULL = "SerialNumber";
    public static final String KEY_DEVICE_NAME = "DeviceName";
    public static final String KEY_DEVICE_DSK_KEY_PART = "key_device_dsk_key_part";
    public static final String KEY_DEVICE_ID = "DUI";
    public static final String KEY_DEVICE_PHYSICALDEVICEID = "PDI";
    public static final String KEY_DEVICE_SERIALNO = "SN";
    public static final String KEY_RESET_GATEWAY = "key_reset_gateway";
    public static final String KEY_GATEWAY_TAKE_OWNERSHIP = "key_gateway_take_ownership";
    public static final String KEY_GATEWAY_TAKE_OWNERSHIP_REQUEST = "key_gateway_take_ownership_request";
    public static final String KEY_NETWORK_MANAGEMENT_TYPE = "key_network_management_type";
    public static final String KEY_LEARN_MODE_TYPE = "key_learn_mode_type";
    public static final String KEY_INVITATION_ID = "key_invitation_id";
    public static final String KEY_GATEWAY_CURRENT_USER_ROLE = "key_gateway_current_user_role";
    public static final String KEY_INVITED_BY = "key_invited_by";
    public static final String KEY_GATEWAY_OWNERSHIP_TRANSFER = "key_ownership_transfer";
    public static final String KEY_GATEWAY_SERIAL_NO = "gwSerialNumber";

    public static final String KEY_GATEWAY_USER_ID = "key_gateway_user_id";
    public static final String KEY_GATEWAY_USER_NAME = "key_gateway_user_name";
    public static final String KEY_GATEWAY_USER_EMAIL = "key_gateway_user_email";
    public static final String KEY_GATEWAY_USER_ROLE = "key_gateway_user_role";
    public static final String KEY_GATEWAY_USER_INVITATION_TYPE = "key_gateway_user_invitation_type";


    public static final String KEY_KIT_ID = "kitId";
    public static final String KEY_KIT_NAME = "kitName";
    public static final String KEY_AREA_ID = "areaId";
    public static final String KEY_AREA_NAME = "areaName";

    public static final String KEY_ERROR_MSG = "ErrorMsg";

    public static final String KEY_SPACE_OBJECT = "SPACE_OBJECT";
    public static final String KEY_SPACE_POSITION = "SPACE_POSITION";
    public static final String     KEY_USER_ID = "USER_ID";
    public static final String KEY_EMAIL = "EMAIL_ID";

    /**
     * An IANA time-zone ID in the form java.util.TimeZone and java.time.ZoneId accept. A
     * misspelled ID makes TimeZone.getTimeZone fall back to GMT without any error.
     */
    public static final String KEY_DEFAULT_TIME_ZONE = "Europe/London";

    public static final String IS_FROM_CERTIFICATION = "isFromCertification";
    public static final String IS_REQUIRED_THEME = "isRequiredTheme";


    public static final String KEY_WEB_VIEW_URL = "WEB_VIEW_URL";
    public static final String KEY_WEB_VIEW_DATA = "WEB_VIEW_DATA";
    public static final String KEY_WEB_VIEW_DATA_TYPE = "WEB_VIEW_DATA_TYPE";

    public static final int NOTIFICATION_TIMEOUT = 70000;
    public static final int NOTIFICATION_ID_APP_UPDATE = 1;
    /**
     * 15 * 60 * 1000 folds to 900000. All factors are int, and the product stays well below
     * Integer.MAX_VALUE.
     */
    public static final int GATEWAY_NOTIFICATION_TIMEOUT = 15 * 60 * 1000;
    public static final String MSG_KEY = "aps";
    /**
     * The default of 20 lies inside the 5 to 30 range set by MIN_SET_POINT_VALUE and
     * MAX_SET_POINT_VALUE. Keep it inside that range if either bound changes.
     */
    public static final int MIN_SET_POINT_VALUE = 5;
    public static final int MAX_SET_POINT_VALUE = 30;
    public static final int MAX_SET_POINT_STEP = 10;
    public static final int DEFAULT_SET_POINT_VALUE = 20;
    public static final String DEVICE_ID_CONS = "deviceId";
    public static final String MODE_ID_CONS = "modeId";
    public static final String ZW_S2_DSK_SECURITY_KEY = "securityKey";


    /**
     * These enum-typed fields are not compile-time constants. They are assigned when Constants is
     * initialised, and that step also initialises DeviceState and MeasurementUnitType if they are
     * not yet loaded.
     */
    public static final DeviceState DEFAULT_HOT_WATER_STATE = DeviceState.Off;
    public static final DeviceState DEFAULT_LIGHT_STATE = DeviceState.On;
    public static final MeasurementUnitType HEATING_UNIT_FROM_GW = MeasurementUnitType.Celsius;
    public static final MeasurementUnitType HUMIDITY_UNIT_FROM_GW = MeasurementUnitType.Percent;
    public static final MeasurementUnitType CO_UNIT_FROM_GW = MeasurementUnitType.Ppm;
    /**
     * This is on a different scale from the 5 to 30 set-point bounds above. Dividing it by
     * HEATING_TEMPERATURE_PRECISION_FROM_GW (1000.0f) gives 16.0.
     */
    public static final int HEATING_TARGET_TEMP_FALLBACK_VALUE = 16000;
    public static final DeviceState HOTWATER_FALLBACK_VALUE = DeviceState.Off;
    public static final String KEY_TITLE_TEXT = "TITLE_TEXT";
    public static final String KEY_HINT_TEXT = "HINT_TEXT";
    public static final String KEY_ACTION_TEXT = "ACTION_TEXT";
    public static final String KEY_TARGET_CLASS = "TARGET_CLASS";
    public static final String KEY_TITLE = "TITLE";
    /**
     * 0 is the value of Android's Toast.LENGTH_SHORT.
     */
    public static final int BB_TOAST_LENGTH = 0;

    public static final String KEY_OTHER_DEVICE = "KEY_OTHER_DEVICE";

    /**
     * These two divisors are floats, so a division keeps the fraction: 21500 / 1000.0f gives 21.5.
     * ACTIVE_POWER_PRECISION_FROM_GW below is an int, so an int reading divided by it truncates:
     * 1234 / 10 gives 123.
     */
    public static final float HEATING_TEMPERATURE_PRECISION_FROM_GW = 1000.0f;
    public static final float ACTIVE_ENERGY_PRECISION_FROM_GW = 10000.0f;
    public static final int ACTIVE_POWER_PRECISION_FROM_GW = 10;
    /**
     * Declared long, unlike the int kit IDs 1, 2 and 3 further down. A comparison with any of
     * those widens the int, and 100 matches none of them.
     */
    public static final long KIT_ID_ADVANCED_SETUP = 100;


    /**
     * These fully qualified class names are plain strings, so the compiler does not check them.
     * Moving or renaming either class leaves its string pointing at nothing.
     */
    public static final String KIT_LIST_CLASS_NAME = "com.garvira.beanbag.app.Installation.View.TemplateListActivity";
    public static final String HOME_WIFI_SETTINGS_CLASS_NAME = "com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings";
    public static final int ZONE_PARENT_ID = 1;
    public static final int ZONE_AREA_TYPE_ID = 1;
    /**
     * 24 * 60 * 60 * 1000 is computed in int as 86400000, which fits, and is then widened to long.
     * Extending this product by a factor of about 25 would overflow int before the widening.
     */
    public static final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLIS_IN_A_MIN = 60 * 1000;
    public static final int MINS_IN_A_DAY = 24 * 60;
    /**
     * 86400000 / 288 = 300000 milliseconds, which is five minutes.
     */
    public static final long DURATION_BASED_OVERRIDE_MILLIS_FOR_TEST_SYSTEM_CAPABILITIES = MILLIS_IN_A_DAY / 288;

    public static final String KEY_PHONE_CONS = "phone";
    public static final String KEY_EMAIL_CONS = "email";
    public static final String KEY_PROGRESS_VALUE = "progressValue";
    public static final String SENSOR_CONS = "sensor";

    /**
     * On the same 1000 divisor as HEATING_TEMPERATURE_PRECISION_FROM_GW, 5000 gives 5.0.
     */
    public static final int HOLIDAY_MODE_TARGET_TEMPERATURE = 5000;
    /**
     * The value ends in an underscore, so any text appended to it follows straight after without a
     * separator.
     */
    public static final String HOLIDAY_MODE_NAME = "Holiday_";
    public static final int HOLIDAY_MODE_LEVEL = 100;
    public static final String HOLIDAY_MODE_CREATE = "createHolidayMode";
    public static final String HOLIDAY_SCHEDULE_CREATE = "createHolidaySchedule";
    public static final String EDITED_SCHEDULE = "edited_schedule";
    /**
     * A boxed Integer rather than an int, so this is not a constant expression. It cannot be used
     * as a switch case label and is read at run time. Because 110 lies in the -128 to 127 range
     * that Integer.valueOf always caches, autoboxing 110 yields this same instance.
     */
    public static final Integer REMOVE_DEVICE_SUCCESS_CODE = 110;
    /**
     * MILLIS_IN_A_DAY is already long, so 7 * MILLIS_IN_A_DAY is evaluated in long arithmetic:
     * 604800000.
     */
    public static final long MILLIS_IN_A_WEEK = 7 * MILLIS_IN_A_DAY;
    public static final int START_EXPANSION_ACTIVITY = 108;
    public static final String AREA_FOR_EXPANSION_DEVICE = "areaForExpansionDevice";
    public static final String IS_EXPANSION_INCLUDED = "isExpansionIncluded";
    public static final String IS_HEATING_ONLY = "isHeatingOnly";
    public static final String PHYSICAL_DEVICE_UID_1 = "physicalDeviceUId_1";
    public static final String PHYSICAL_DEVICE_UID_2 = "physicalDeviceUId_2";
    public static final String CONFIGURATION_ID_1 = "configurationId_1";
    public static final String CONFIGURATION_ID_2 = "configurationId_2";
    public static final String DEVICE_SEQUENCE_1 = "deviceSequence_1";
    public static final String DEVICE_SEQUENCE_2 = "deviceSequence_2";
    /**
     * The three kit-size IDs are 1 to 3, listed from largest to smallest. KIT_ID_ADVANCED_SETUP
     * (100) sits outside this run.
     */
    public static final int LARGE_KIT_ID = 3;
    public static final int MEDIUM_KIT_ID = 2;
    public static final int SMALL_KIT_ID = 1;
    public static final String KEY_EXPANSION_PACK_INSTALLATION_IN_PROGRESS = "expansionPackProgress";
    public static final String KEY_EXPANSION_PACK_INSTALLATION_CONTINUE = "expansionPackContinue";
    public static final String PREF_ADVANCE_EXPANSION_PACK_IN_PROGRESS = "advanced_expansion_pack_in_progress";
    public static final String KEY_INSTALLATION_IN_PROGRESS = "installation_in_progress";
    public static final int ADD_SPACE_CODE = 102;
    public static final int EDIT_SPACE_CODE = 103;
    public static final int SELECT_SPACE_CODE = 101;
    public static final int ADD_AREA_CODE = 104;
    /**
     * These are plain ceilings of 10 spaces and 5 areas. Nothing in this class enforces them.
     */
    public static final int MAX_SPACE_COUNT = 10;
    public static final int MAX_AREA_COUNT = 5;
    public static final int AREA_LIST = 105;
    public static final int SPACE_LIST = 106;
    public static final int ACTIVITY_REQUEST_SEND_LOG = 107;
    public static final String KEY_PHYSICAL_DEVICE_CONF = "PhysicalDeviceConf";

    public static final String CONFIGURATION_ID = "configurationId";

    public static final String KEY_PHYSICAL_DEVICE_UID = "physicalDeviceUId";
    public static final String KEY_NO_OF_CHANNELS = "noOfChannels";
    public static final String KEY_HOME_OWNER = "home_owner";
    public static final String TIME_ZONE_VALUE = "timezonevalue";

    public static final String PAGE = "page";
    public static final String INDEX = "index";
    public static final String KEY_ADD_DEVICE = "key_add_device";
    public static final String KEY_REMOVE_SPECIFIC_DEVICE = "key_remove_any_device";
    public static final String KEY_REPLACE_DEVICE = "key_replace_device";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String WELCOME_JOURNEY = "welcome_journey";
    public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String GW_SECURITY_TYPE_PSK = "PSK";
    public static final String GW_SECURITY_TYPE_WPA2_PSK = "WPA2-PSK";
    public static final String BB_NETWORK_PASS_KEY = "YOUR_NETWORK_PASS_KEY";
    /**
     * This field and the three below it are static but not final. Any class can reassign them, and
     * every reader then sees the new value. They are not inlined, so a change here takes effect
     * without recompiling callers.
     */
    public static String UPDATE_DEVICE_DETAIL_FW_VERSION = "3.1.0.0";
    public static String PREFS_OPTIMAL_STATUS = "OptimalStatus";
    public static String PREFS_GEOFENCE_STATUS = "GeofenceStatus";
    public static String PREFS_GEOFENCE_RADIUS_UNIT = "RadiusUnit";


    public static final String KEY_BBDT = "BBDT";
    public static final String KEY_SBBD = "SBBD";
    public static final String KEY_SBBDC = "SBBDC";
    public static final String KEY_FUEL_VALUE = "fuelValue";
    public static final String KEY_FW_VERSION = "FV";
    public static final String KEY_PARENT_AREA_ID = "ParentAreaID";
    public static final String KEY_NAME = "name";
    public static final String KEY_BO_TOKEN = "boToken";
    public static final String KEY_CURRENT_SEQUENCE = "currentSequence";


    public static final String BB_DEVICE_ID = "Id";
    public static final String BB_DEVICE_ID_CONS = "bb_device_id";
    public static final String KEY_BB_DEVICE_TYPE = "bbDeviceType";
    public static final String KEY_AREA_TYPE_ID = "areaTypeId";
    public static final String GMT = "GMT";
    /**
     * Both prefixes hold the same text, so a resource name built from either one cannot show which
     * prefix produced it.
     */
    public static final String BO_ERROR_RESOURCE_STRING_NAME_PREFIX = "ERROR_";
    public static final String GW_ERROR_RESOURCE_STRING_NAME_PREFIX = "ERROR_";
    public static final String ZE_CERTIFICATION_RESOURCE_STRING_NAME_PREFIX = "Notification_";
    /**
     * The tz database links these two IDs to the same zone. Keeping both lets code match whichever
     * spelling a device reports.
     */
    public static final String KEY_ASIA_KOLKATA = "Asia/Kolkata";
    public static final String KEY_ASIA_CALCUTTA = "Asia/Calcutta";
    public static final String KEY_IS_GATEWAY_SECURED = "secured_gateway";
    public static final String KEY_TEMPLATE_ID = "templateId";
    public static final String KEY_TEMPLATE_NAME = "templateName";
    public static final String KEY_DAYS_LEFT = "key_days_left";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_USER_ACTION = "userSelection";
    public static final String KEY_NEW_DEVICE_SN = "key_new_device_sn";
    public static final String KEY_OLD_DEVICE_SN = "key_old_device_sn";
    public static final String KEY_EXPANSION_PACK_TYPE_ID = "typeId";
    public static final String KEY_INSTALLATION_ARCHIVE_DTO = "installationArchiveDTO";
    /**
     * Starts with an underscore, so it reads as a suffix joined directly onto another string.
     */
    public static final String KEY_SHORT_SERIAL_NUMBER = "_srno";
    public static final String KEY_REPING_IN_PROGRESS = "reping_in_progress";
    public static final String KEY_REPING_IS_ALLOWED = "reping_is_allowed";
    public static final String KEY_PHYSICAL_DEVICE_NAME = "physicalDeviceName";
    public static final String KEY_SECURITY_LEVEL_FULL = "SecurityLevel";
    public static final String KEY_PIPE_TANK_SENSOR_COUNT = "sensorCount";
    public static final String KEY_SECURITY_LEVEL = "SL";
    public static final String SECURITY_LEVEL = "security_level";
    public static final String SLEEP_MODE = "Sleep";
    public static final String HEATING_ONLY = "heatingOnly";
    public static final String KEY_MAP_ID = "templateActionMapId";
    public static final String KEY_ACTION_ID = "actionId";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_ACTION_COUNT = "totalActions";
    public static final String AWAY_MODE = "Away";
    public static final String RELAX_MODE = "Relax";
    /**
     * HOT_WATER_MODE and HOT_WATER_TITLE hold the identical text "Hot Water". A string comparison
     * cannot tell which of the two a value came from.
     */
    public static final String HOT_WATER_MODE = "Hot Water";
    public static final String HEATING_CONS = "heating";
    public static final String HOT_WATER_CONS = "hot_water";
    /**
     * Six hex digits with no alpha pair, so Android's Color.parseColor reads it as a fully opaque
     * colour.
     */
    public static final String HOT_WATER_COLOR_CODE = "#D03438";
    public static final String LIGHT_CONS = "light";
    public static final String DEVICE_COUNT = "device_count";
    public static final String KEY_HIDDEN = "Hidden";
    public static final String DELETE = "delete";
    public static final String TEMP = "temp";
    public static final String HEATING_TITLE = "Heating";
    public static final String HOT_WATER_TITLE = "Hot Water";
    /**
     * Subtracting each mode's economy difference from its comfort default gives Away 10000 - 2000
     * = 8000, Sleep 14000 - 2000 = 12000 and Relax 21000 - 4000 = 17000. These are on the same
     * 1000-per-degree scale as the holiday and fallback values.
     */
    public static final int DEFAULT_AWAY_MODE_COMFORT_TEMP = 10000;
    public static final int DEFAULT_SLEEP_MODE_COMFORT_TEMP = 14000;
    public static final int DEFAULT_RELAX_MODE_COMFORT_TEMP = 21000;
    public static final int DEFAULT_USER_DEFINED_COMFORT_TEMP = 22000;
    public static final int DEFAULT_USER_DEFINED_ECONOMY_TEMP = 18000;
    public static final int DEFAULT_AVERAGE_DURATION_FOR_MODE = 60;
    public static final int AWAY_MODE_ECONOMY_DIFFERENCE = 2000;
    public static final int RELAX_MODE_ECONOMY_DIFFERENCE = 4000;
    public static final int SLEEP_MODE_ECONOMY_DIFFERENCE = 2000;
    public static final int DAYS_IN_A_WEEK = 7;
    /**
     * 5 matches java.util.Calendar.THURSDAY, in a numbering where Sunday is 1. Counting whole
     * epoch days with MILLIS_IN_A_DAY, day 3 then lands on ((5 + 3 - 1) % 7) + 1 = 1, which is
     * Sunday.
     */
    public static final int DAY_OF_WEEK_ON_1_JAN_1970 = 5; //Thursday
    /**
     * A SimpleDateFormat pattern: abbreviated weekday, comma, two-digit day, abbreviated month
     * name, four-digit year. Month and day names depend on the formatter's locale.
     */
    public static final String SIMPLE_DATE_FORMAT = "E, dd MMM yyyy";
    /**
     * This matches the text Android's WifiManager.UNKNOWN_SSID reports when the SSID is not
     * available.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    public static final String UNKNOWN_WIFI_NAME = "0x";
    public static final String REMOVE_DEVICE_SUCCESS = "REMOVE_DEVICE_SUCCESS";
    public static final String WIFI_CHANGED = "WiFiChanged";
    public static final String USER_COMMISSIONING = "user_commissioning";
    public static final String WIFI_CHANGE = "wifi_change";
    public static final String PREF_USER_EMAIL_ID = "user_email_id";
    public static final String USER_PHONE_NUMBER = "Phone number";
    public static final String USER_EMAIL_ID = "Email";
    public static final String USER_PASSWORD = "Password";
    public static final String PASSWORD = "password";
    public static final String ACCESS_SYSTEM_PIN_VALUE = "access_system_pin_value";
    public static final String SET_HOME = "SetHome";
    public static final int BB_OEM_ID = 1;
    public static final int BB_MOBILE_OS_TYPE_ID = 0;
    public static final String PREF_WIFI_CHANGE_IN_PROGRESS = "wifi_change_in_progress";
    public static final String KEY_HOME_DTO = "homeDTO";
    public static final String RECEIVER_MORE_INFO_URL = "file:///android_asset/html/More info Reciever.html";
    public static final String THERMOSTAT_MORE_INFO_URL = "file:///android_asset/html/More info Thermostat.html";
    public static final String CHARACTERISTIC_DTO = "CharacteristicDTO";
    public static final String SIGNAL_STATUS = "SSI";
    public static final String SIGNAL_STRENGTH = "SignalStrength";
    public static final String MODE_ID = "mode_id";
    public static final String SS_ID = "ss_id";
    public static final String SPACE_ID = "space_id";
    public static final String IP_ADDRESS = "ip_address";
    public static final String SCHEDULE_TYPE = "schedule_type";
    public static final String SCHEDULE_TYPE_CONS = "ScheduleType";
    public static final String OCCURRENCE_TYPE = "occurrence_type";
    public static final String OCCURRENCE_VALUE = "occurrence_value";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    /**
     * Set from TEMP, so it is also a compile-time constant equal to "temp". Changing TEMP changes
     * this as well.
     */
    public static final String ACTION_CONTEXT_FILE_NAME = TEMP;
    /**
     * Both sleep windows have an end hour lower than the start hour (23 to 7, and 22 to 6 below).
     * Any code that builds a range from them has to wrap past midnight.
     */
    public static final int WEEKEND_SLEEP_START_TIME = 23;
    public static final int WEEKEND_SLEEP_END_TIME = 7;
    public static final int WEEKDAY_SLEEP_START_TIME = 22;
    public static final int WEEKDAY_SLEEP_END_TIME = 6;
    public static final int WEEKDAY_AWAY_SCHEDULE_COUNT = 3;
    public static final int WEEKDAY_AWAY_START_TIME = 8;
    public static final int WEEKDAY_AWAY_END_TIME = 17;
    public static final int WEEKEND_AWAY_SCHEDULE_COUNT = 3;
    public static final int WEEKEND_AWAY_START_TIME = 7;
    public static final int WEEKEND_AWAY_END_TIME = 23;
    public static final int WEEKDAY_HOT_WATER_SCHEDULE_COUNT = 3;
    /**
     * Each hot-water window lasts one hour, and the second one starts 12 hours after the first:
     * weekdays 6 to 7 and 18 to 19, weekends 7 to 8 and 19 to 20.
     */
    public static final int WEEKDAY_HOT_WATER_START_TIME = 6;
    public static final int WEEKDAY_HOT_WATER_END_TIME = 7;
    public static final int WEEKDAY_HOT_WATER_SECOND_START_TIME = 18;
    public static final int WEEKDAY_HOT_WATER_SECOND_END_TIME = 19;
    public static final int WEEKEND_HOT_WATER_SCHEDULE_COUNT = 3;
    public static final int WEEKEND_HOT_WATER_START_TIME = 7;
    public static final int WEEKEND_HOT_WATER_END_TIME = 8;
    public static final int WEEKEND_HOT_WATER_SECOND_START_TIME = 19;
    public static final int WEEKEND_HOT_WATER_SECOND_END_TIME = 20;
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String DEVICE_SEQUENCE = "deviceSequence";
    public static final String DEVICE_PARAMETER_DETAILS = "deviceParameterDetails";
    public static final String CHANNEL_INFO = "channelInfo";
    public static final String KEY_PROPERTY_NAME = "key_property_name";
    public static final String KEY_ZW_CERTIFICATION = "key_zw_certification";
    public static final String KEY_PROPERTY_ADDRESS = "key_property_address";
    public static final String KEY_PROPERTY_GATEWAY_MAC_ID = "key_property_gateway_mac_id";
    /**
     * The value is a full sentence with a final period, so a string comparison against it must
     * match that punctuation exactly.
     */
    public static final String KEY_IS_ASSOCIATION_REQUIRED = "Device already added.";
    public static final String KEY_DSK_KEY = "key_dsk_key";
    public static final String KEY_PARENT_ID = "parentId";
    public static final String ABOUT_BEANBAG_URL = "file:///android_asset/html/About Beanbag.html";
    public static final String TERMS_AND_CONDITIONS_URL = "https://app.vendor.example/app/TermsConditions.html";
    public static final String PRIVACY_POLICY_URL = "https://app.vendor.example/app/PrivacyPolicy.html";
    public static final String HEATING_COMFORT_ECONOMY_NA = "heating_comfort_economy_na";
    public static final String PIPE_TANK_SENSOR_NAME = "Pipe/Tank Root";
    public static final DeviceState HOLIDAY_MODE_HOT_WATER_STATE = DeviceState.Off;
    public static final String RECOMMENDED_SETTINGS = "https://app.vendor.example/app/GeofenceRecommendedSettings.html";
    /**
     * Not final, like the Strings near UPDATE_DEVICE_DETAIL_FW_VERSION, so it can be reassigned at
     * run time.
     */
    public static String GAS_SAFETY = "gas_safety";
    /**
     * These labels include their punctuation and case as written. Text matched against them must
     * agree character for character.
     */
    public static final String SCAN_RESULT_MAC_ID = "MAC ID:";
    public static final String SCAN_RESULT_SERIAL_NUMBER = "S.NO.";
    public static final String SCAN_RESULT_ZW_DSK = "zws2dsk:";
    public static final String POSITION = "position";
    public static final String HELP_URL = "http://m.vendor.example/index.php/Products and services/faqs/support-and-troubleshooting#cannot-contact-app";
    public static final String CALLER = "caller";
    public static final String MODE_CONS = "mode";
    public static final String REFERENCE_ID = "ReferenceId";
    public static final String DEVICE_ID = "DEVICEID";
    public static final String LAST_ADDED_DEVICE_SR_NO = "lastAddedDeviceSrNo";
    public static final String LAST_ADDED_DEVICE_ID = "lastAddedDeviceId";
    public static final String SETTING_ID = "setting_id";
    public static final String IS_VIEW_ONLY = "isViewOnly";
    public static final String KEY_UPDATED_EMAIL = "newEmail";
    public static final String FROM_MORE_SECTION = "fromMoreSection";
    public static final String IS_EDITED = "is_edited";
    public static final String KEY_IS_DELETED = "IsDeleted";
    public static final String KEY_HAN_TYPE = "hanType";
    public static final String CREATE_BB_DEVICE_ID = "createBBDeviceId";
    public static final String CREATED_BB_DEVICE_ID = "bbDeviceId";
    public static final String PREPARE_FOR_DEVICE = "prepareForDevice";
    /**
     * 120 * 1000 folds to 120000 in int and is widened to long. This is the same magnitude as
     * CLEAR_GATEWAY_DELAY.
     */
    public static final long GW_TIME_DIFF_THERSHOLD = 120 * 1000;
    public static final String KEY_LAST_UPDATE_TIMESTAMP = "LastUpdateTimeStamp";
    public static final int MAX_ACTIVE_SCHEDULE_COUNT_ON_DASHBOARD = 3;
}
