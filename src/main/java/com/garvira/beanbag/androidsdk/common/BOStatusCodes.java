package com.garvira.beanbag.androidsdk.common;

/**
 * Numeric result codes, grouped by area rather than by value. The groups overlap in declaration
 * order, so search by value before adding a code. Every value in this class is distinct, so each
 * code maps back to exactly one name. These are compile-time constants that javac copies into
 * callers, so changing a value means recompiling every class that uses it.
 */
public class BOStatusCodes {
    /**
     * 0 through 5 sit apart from the 8xx block that follows.
     */
    public static final int SUCCESS = 0;
    public static final int INVALID_ARGUMENT = 1;
    public static final int USER_PRESENT = 2;
    public static final int USER_REMOVED = 3;
    public static final int NULLOREMPTY_OBJECT = 4;
    public static final int INVALID_JSON_ID = 5;
    /**
     * 804 is declared before 802, 801 and 803. Position in the file says nothing about numeric
     * order.
     */
    public static final int LOGIN_NOT_ALLOWED = 804;
    public static final int DB_ERROR = 802;
    public static final int NO_RECORD = 801;
    public static final int PASSWORD_EXPIRED = 803;
    public static final int LOGIN_DOESNOT_EXISTS = 805;
    public static final int LOGIN_EXPIRED = 806;
    public static final int INCORRECT_LOGIN_OR_PASSWORD = 807;
    /**
     * internal error occurs
     */
    public static final int INTERNAL_ERROR = 808;
    /**
     * From 809 to 825 the codes rise in steps of one.
     */
    public static final int NO_SCHEDULE_AVAILABLE = 809;
    public static final int MULTIPLE_RECORDS_FOUND = 810;
    public static final int INCORRECT_AUTH_HEADER = 811;
    public static final int INCORRECT_JWT_TOKEN = 812;
    public static final int USER_SESSION_EXPIRED = 813;
    public static final int UNAUTHORIZED_ACCESS = 814;
    public static final int USER_ACCOUNT_EXPIRED = 815;
    public static final int SSL_REQUIRED = 816;
    public static final int INCORRECT_SESSIONID = 817;
    public static final int INVALID_REQUEST_ID = 818;
    public static final int USER_ALREADY_REGISTERED = 819;
    public static final int PENDING_REGISTRATION_REQUEST_MAIL_SENT = 820;
    public static final int USER_ALREADY_REGISTERED_WITH_DIFFERENT_PASSWORD = 821;
    public static final int NO_SESSION_AVAILABLE_FOR_USER = 822;
    /**
     * user not registered to gateway
     */
    public static final int USER_NOT_REGISTERED_WITH_GATEWAY = 823;
    /**
     * user not gateway owner
     */
    public static final int USER_NOT_GATEWAY_OWNER = 824;
    public static final int PENDING_UPDATEUSERINFO_REQUEST_MAIL_SENT = 825;
    /**
     * 827 follows 825. No constant in this class holds 826.
     */
    public static final int ERROR_IN_SENDING_MAIL = 827;
    public static final int ALREADY_ACTIVATED = 828;
    public static final int HEADER_CONTENT_MD5_MISMATCHED = 829;
    /**
     * user password mismatch in change email id request
     */
    public static final int USER_PASSWORD_MISMATCH_FOR_CHANGE_LOGIN_EMAIL = 830;
    /**
     * user is already an Owner and anotoher owen for this gateway is not present
     */
    public static final int USER_IS_SINGLE_ADMIN_ON_GATEWAY = 831;
    /**
     * Gateway has Already Owner
     */
    public static final int GATEWAY_HAVING_OWNER = 832;
    /**
     * pending add user requests mail sent
     */
    public static final int PENDING_ADDUSER_REQUEST_MAIL_SENT = 833;
    /**
     * user already added with the same gatway
     */
    public static final int USER_ALREADY_ADDED_WITH_HOME = 834;
    /**
     * Email id to add/ Edit Gateway is already present
     */
    public static final int USER_EMAIL_ALREADY_PRESENT = 835;
    /**
     * Dont have EMail provided to change the loginId
     */
    public static final int EMAIL_ID_TO_CHANGE_NOT_PRESENT = 836;
    /**
     * user gateway mapped changed in login details .. permission changed to Owner
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_ADD_GATEWAY = 837;
    /**
     * User gateway de-registration by user
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_DEREGISTRATION = 838;
    /**
     * user gateway mapped changed in login details .. permission removed as user is being delete
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_DELETE_USER = 839;
    /**
     * user gateway mapped changed in login details .. permission changed for user
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_UPDATE_ROLE_UPDATE = 840;
    /**
     * user gatway mapped changed in login details .. permission removed as user is being deleted
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_UPDATE_ROLE_DELETE = 841;
    /**
     * The user gateway mapping is changed for another on-line user and he is being mapped to a new gateway
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_ADD_USER = 842;
    /**
     * The maximum number of gateways to which user can be mapped is exceeded
     */
    public static final int USER_GATEWAY_MAPPING_EXCEED_MAX_LIMIT = 843;
    /**
     * role of another admin cannot be changed
     */
    public static final int NOT_ALLOWED_ROLE_CHANGE_OF_ANOTHER_ADMIN = 844;
    /**
     * another admin cannot be deleted
     */
    public static final int NOT_ALLOWED_DELETE_ANOTHER_ADMIN = 845;
    /**
     * when updating password 'old' and 'new' passwords can not be same
     */
    public static final int NEW_AND_OLD_PASSWORD_CANNOT_BE_SAME = 846;
    /**
     * pending string forget password request mail sent
     */
    public static final int PENDING_FORGOTPASSWORD_REQUEST_MAIL_SENT = 847;
    /**
     * User Gateway details has been modified by administrator...while the gateway is registering to BO
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_GATEWAY_REGISTRATION = 848;
    /**
     * User Gateway details has been modified by administrator...while adding a ZoneMap, Device
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_ADD_DEVICE = 849;
    /**
     * User Gateway details has been modified by administrator...while removing the zoneMap, zoneInstance, Device
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_REMOVE_DEVICE = 850;
    /**
     * Another User Session for the this HOME is in progress. Please try again after few minutes.
     */
    public static final int ANOTHER_USER_IS_IN_PROGRESS = 851;
    /**
     * Only Guest/User can be assigned to a Gateway at this stage
     */
    public static final int ONLY_GUEST_OR_USER_ROLE_CAN_BE_ASSIGNED = 852;
    /**
     * Invalid MACId in the Gateway Frame
     */
    public static final int INCORRECT_GATEWAY_DATA = 853;
    /**
     * In Change Password request old password is not matching
     */
    public static final int OLD_PASSWORD_NOT_MATCHING = 854;
    /**
     * Gateway name changed by another user
     */
    public static final int USER_GATEWAY_MAPPING_CHANGED_UPDATE_GATEWAY_NAME = 855;
    /**
     * Invalid User
     */
    public static final int INVALID_USER_SESSION = 856;
    /**
     * Websocket Address not found in dictionody
     */
    public static final int INTERNAL_ERROR_WEBSOCKET_NOT_ADDED_IN_DICT = 858;
    /**
     * Gateway is already registered with some other user
     */
    public static final int GATEWAY_IS_ALREADY_REGISTERED_WITH_SOME_OTHER_USER = 906;
    /**
     * Invalid Gateway
     */
    public static final int INVALID_GATEWAY = 901;
    /**
     * Invalid Dev Ref Id
     */
    public static final int INVALID_DEVICEREFID = 902;
    /**
     * Invalid Parameter Ref Id
     */
    public static final int INVALID_PARAMETERREFID = 903;
    /**
     * Cant Set Readonly Parameter
     */
    public static final int CANT_SET_READONLY_PARAMETER = 904;
    /**
     * Parameters Value Being Set is Not Within the Specified Range
     */
    public static final int PARAMETER_VALUE_OUT_OF_RANGE = 905;
    /**
     * Invalid Capability Type
     */
    public static final int INVALID_CAPABILITY_TYPE = 907;
    /**
     * Another Capability Type Present But Not Recognized
     */
    public static final int INVALID_CAPABILITY_TYPES_IN_UPDATEREQUEST = 908;
    /**
     * Invalid Han Param Id
     */
    public static final int INVALID_HAN_PARAM_ID = 909;
    /**
     * Invalid Data Receieved from Gateway
     */
    public static final int INVALID_DATA_FROM_GATEWAY = 910;
    /**
     * When Parameter is Not of Type Write/Trigger it Means It Can Not Be Scheduled
     */
    public static final int PARAMETER_IS_NOT_SCHEDULEABLE = 911;
    /**
     * Maximum Number of Schedules Exceeded
     */
    public static final int NUMBER_OF_SCHEDULES_EXCEEDING_MAX_LIMIT = 912;
    /**
     * Incorrect Mode Set for a Schedule
     */
    public static final int INCORRECT_MODE_SET = 913;
    /**
     * Requested Default Schedule Not Exists
     */
    public static final int DEFAULT_SCHEDULE_NOT_EXISTS = 914;
    /**
     * Invalid UOM Index
     */
    public static final int INVALID_UOM_INDEX = 915;
    /**
     * Invalid HAN ProcessId
     */
    public static final int INVAILD_HAN_PROCESS_ID = 916;
    /**
     * Invalid Gateway ProcessId
     */
    public static final int INVAILD_GATEWAY_PROCESS_ID = 917;
    /**
     * SSL Certifcate error
     */
    public static final int SSL_CERTIFICATE_ERROR = 919;
    /**
     * SSL Invalid 'canonical name','Subject Name', 'Subject Alternate Names' or Invalid SSL Certificate.
     */
    public static final int SSL_INVALID_SUBJECT = 920;
    /**
     * SSL Incorrect SSL chain installed
     */
    public static final int SSL_INCOMPLETE_CHAIN = 921;
    /**
     * Body is Malformed
     */
    public static final int MALFORMED_DATA_PACKET = 922;
    /**
     * Incorrect BBServiceheader or bad request
     */
    public static final int INCORRECT_BBSERVICEHEADER = 923;
    /**
     * Request not supported
     */
    public static final int RESQUEST_NOT_SUPPORTED = 924;
    /**
     * 925 and 926 continue the 9xx run straight after 924.
     */
    public static final int INCORRECT_OEMID = 925;
    public static final int INCORRECT_DEVICEID = 926;
    /**
     * owner key last recorded from the Gateway is different.
     */
    public static final int INVALID_OWNER_TOKEN = 927;
    /**
     * sign received on a gateway is different.
     */
    public static final int INVALID_SIGN_RECEIVED = 928;
    /**
     * Home not Found on BO. It might be deleted from BO.
     */
    public static final int HOME_NOT_FOUND = 929;
    /**
     * An Invitation already exists to DeviceRef ID. Resend the mail if neccessary
     */
    public static final int INVITATION_ALREADY_EXISTS = 930;
    /**
     * No invitation is pending for this Gateway
     */
    public static final int NO_INVITATION_PENDING = 931;
    /**
     * Inviation Expired
     */
    public static final int INVITATION_EXPIRED = 932;
    /**
     * No SetPrimary Login is pending for the Gateway
     */
    public static final int NO_SETLOGIN_PENDING = 933;
    /**
     * New and Current login cannot be same
     */
    public static final int NEW_AND_CURRENT_LOGIN_CANNOT_BE_SAME = 934;
    /**
     * User is Not Linked with this Gateway
     */
    public static final int USER_NOT_LINK_WITH_GATEWAY = 935;
    /**
     * Assigning Role and Current Role Cannot be Same
     */
    public static final int ASSIGN_ROLE_SHOULD_BE_DIFFERENT = 936;
    /**
     * User Already Assigned to the Gateway
     */
    public static final int USER_ALREADY_ASSIGNED_TO_GATEWAY = 937;
    /**
     * User Must Be LoggedOut of Application
     */
    public static final int USER_LOGOUT = 938;
    /**
     * Owner Can Not Set His Own Role
     */
    public static final int OWNER_CAN_NOT_SET_OWN_ROLE = 939;
    /**
     * Invalid Gateway Key
     */
    public static final int INVALID_GATEWAY_KEY = 940;
    /**
     * Gateway Owner Can Not Be Delinked
     */
    public static final int OWNER_CANNOT_BE_DELINK = 941;
    /**
     * User Cannot Be Delinked From Own Account
     */
    public static final int USER_CANNOT_BE_DELINK_OWN_ACCOUNT = 942;
    /**
     * User Already Associated With This Gateway
     */
    public static final int USER_ASSOCIATE_WITH_GATEWAY = 943;
    /**
     * User Reached Max Number Of Logins
     */
    public static final int USER_REACHED_MAX_LOGIN_LIMIT = 944;
    /**
     * InValid ProcessId or ProcessVersion
     */
    public static final int INVAILD_SERVICEID_OR_HANDLERID = 945;
    /**
     * User Already Owner Of The Gateway
     */
    public static final int USER_ALREADY_OWNER_ON_GATEWAY = 946;
    /**
     * Owner LoginId Key is Null or Empty
     */
    public static final int OWNER_KEY_NOT_FOUND = 947;
    /**
     * User LoginId Password is Null or Empty
     */
    public static final int USER_PASSWORD_REQUIRED = 948;
    /**
     * User EmailID is Null or Empty
     */
    public static final int EMAIL_ID_REQUIRED = 949;
    /**
     * 950 and 952 sit together here, while 951 is declared further down as MOBILE_NUMBER_REQUIRED.
     */
    public static final int INVITATION_ALREADY_ACKNOWLEDGED = 950;
    public static final int INVALID_EMAIL_ID = 952;
    /**
     * ForceOwnership Request Already Exists
     */
    public static final int FORCEOWNERSHIP_REQUEST_ALREADY_EXIST = 953;
    /**
     * No ForceOwnership Request For This Gateway
     */
    public static final int NO_FORCEOWNERSHIP_REQUEST = 954;
    /**
     * There is No Gateway Onwer For This Gateway
     */
    public static final int NO_GATEWAY_OWNER = 955;
    /**
     * Invaild Password
     */
    public static final int INCORRECT_PASSWORD = 957;
    /**
     * Mobile Number is NULL Or Empty
     */
    public static final int MOBILE_NUMBER_REQUIRED = 951;

/*
 WEBSOCKET RELATED MESSAGES
 */
    /**
     * WEBSOCKET ERROR
     */
    public static final int WEBSOCKET_ERROR = 701;
    /**
     * WEBSOCKET CONNECTION EXCEEDS LIMIT
     */
    public static final int WEBSOCKET_CONNECTION_EXCEEDS_LIMIT = 702;
    /**
     * WEBSOCKET INVALID REQUEST
     */
    public static final int WEBSOCKET_INVALID_REQUEST = 703;
    /**
     * WEBSOCKET ALREADY CONNECTED
     */
    public static final int WEBSOCKET_ALREADY_CONNECTED = 704;
    /**
     * WEBSOCKET INVALID INFORAMATION
     */
    public static final int WEBSOCKET_INVALID_INFORAMATION = 705;
    /**
     * WEBSOCKET INVALID CERTIFICATE
     */
    public static final int WEBSOCKET_INVALID_CERTIFICATE = 706;
    /**
     * WEBSOCKET INVALID SUBPROTOCOL
     */
    public static final int WEBSOCKET_INVALID_SUBPROTOCOL = 707;
    /**
     * WEBSOCKET DISCONNECTED FOR NEW CONNECTION
     */
    public static final int WEBSOCKET_DISCONNECTED_FOR_NEW_CONNECTION = 708;
    /**
     * INVALID WSE ID
     */
    public static final int INVALID_WSEID = 1002;
/*
 GATEWAY RELATED MESSAGES
 */
    public static final int NO_PENDING_REQUEST = 1001;
    /**
     * The 12xx codes sit under the gateway heading next to 1001, but they form their own run, 1201
     * to 1206.
     */
    public static final int UNAUTHORIZED_IPADDRESS = 1201;
    public static final int PUSH_FAILED = 1202;
    public static final int INCORRECT_DETAILS = 1203;
    public static final int INCORRECT_EMAILID = 1204;
    public static final int INCORRECT_MOBILENUMBER = 1205;
    public static final int INCORRECT_HOME = 1206;
/*UDP SERVICE RELATED MESSAGES*/
    /**
     * DATA SENT IS UNREADABLE
     */
    public static final int UDP_READ_ERROR = 1301;
    /**
     * 1302 falls between the read error 1301 and the broadcast error 1303.
     */
    public static final int UDP_INVALID_DATA = 1302;
    /**
     * THE BROADCAST MESSAGE IS INVALID
     */
    public static final int JSON_INVALID_DATA = 1303;
    /**
     * The 14xx codes have no heading of their own and follow the UDP block.
     */
    public static final int MESSAGEID_NOT_FOUND = 1401;
    public static final int MESSAGE_HANDLER_NOT_FOUND = 1402;
/*CACHE RELATED MESSAGES*/
    public static final int NOT_ABLE_TO_ADD_IN_CACHE = 1501;
    /**
     * Cache codes use 1501 and 1502 only.
     */
    public static final int NOT_ABLE_TO_GET_FROM_CACHE = 1502;
    /**
     * The 16xx run, 1601 to 1603, has no heading and continues to INVALID_BB_ERROR below.
     */
    public static final int INVALID_MASTERPACKAGE_VERSION = 1601;
    public static final int INVALID_STATEID = 1602;

    public static final int INVALID_BB_ERROR = 1603;

/*NOTIFICATION RELATED MESSAGES*/
    public static final int NOTIFICATION_NOT_SENT = 1801;
    /**
     * 1802 pairs with NOTIFICATION_NOT_SENT, 1801.
     */
    public static final int NOTIFICATION_SENDING_FAILED = 1802;
/*PUSHSHARP RELATED MESSAGES*/
    public static final int PUSHSHARP_NOTIFICATION_SENDING_FAILED = 1900;


    /**
     * 1701 and 1702 are declared after 1900, yet numerically they fall between the 16xx and 18xx
     * runs.
     */
    public static final int GATEWAY_CONNECTED = 1701;
    public static final int GATEWAY_DISCONNECTED = 1702;

    // otp related messages
    public static final int OTP_SENT_BUT_NOTVERIFIED = 6101;
    /**
     * OTP codes run from 6101 to 6110. No constant in this class holds 6103.
     */
    public static final int OTP_VERIFIED = 6102;
    public static final int OTP_EXPIRED = 6104;
    public static final int OTP_INVALID = 6105;
    public static final int OTP_OPERATION_FAILED = 6106;
    public static final int OTP_RETRY_COUNT_EXCEEDS = 6107;
    public static final int OTP_ACTIVATION_NOT_PENDING = 6108;
    public static final int OTP_FAILED_COUNT_EXCEEDS = 6109;
    public static final int OTP_OPERATION_COMPLETED = 6110;

}
