/*
 * Holds a set of public string constants in groups of three, one group per prefix, plus one
 * shared, changeable slot for an Ads object. Each group has an app ID field and two ad unit ID
 * fields, one ending in _Matrix and one in _Full. The class has no methods, so choosing which
 * group to use is left to the code that reads these fields by name. Every app ID field holds the
 * same literal, and every ad unit field holds one other literal, so at present the values alone do
 * not tell groups apart. myAds is the only member whose value can change after the class loads.
 */
package talbevan.com.activity;

public class AdsUtils {

    /**
     * This field is public, static and not final, so it is one slot for the whole process that any
     * class may read or replace. Nothing in this class assigns it, so it stays null until some
     * caller sets it, and readers must either handle null or run after that assignment. It is not
     * volatile and no lock guards it, so a write on one thread is seen on another only through
     * some other happens-before link.
     */
    public static Ads myAds;
    /**
     * Static final String fields set from literals are compile-time constants, so javac copies
     * their text into every class that reads them. After changing one, rebuild those readers as
     * well, or they keep the old text. Unlike every later group, this group's two unit fields end
     * in _Matrix and _Full with no AdsUnitID between, so this triple does not share the naming
     * shape of the rest.
     */
    public final static String talbevan_com_foscam_AppID="YOUR_ADMOB_APP_ID";

    /**
     * This field pairs with talbevan_com_foscam_AppID. It holds the same literal as every other
     * _Matrix and _Full field, and identical literals are interned, so both equals and == against
     * another group's unit ID return true.
     */
    public final static String talbevan_com_foscam_Matrix="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * This is the _Full partner of the field above and has the same literal, so within a group the
     * two unit fields cannot be told apart by value either.
     */
    public final static String talbevan_com_foscam_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * From here on, each group is a triple named prefix + AppID, prefix + AdsUnitID_Matrix and
     * prefix + AdsUnitID_Full, declared in that order with blank lines between groups. Keeping
     * that shape when adding a group lets a reader find any member from the prefix alone.
     */
    public final static String AbusAppID="YOUR_ADMOB_APP_ID";
    public final static String AbusAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AbusAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * Within a group the AppID literal differs from the two unit literals, but all three are plain
     * Strings. Passing an AppID field where a unit ID is expected, or the reverse, still compiles;
     * only the value handed over changes.
     */
    public final static String AirLiveAppID="YOUR_ADMOB_APP_ID";
    public final static String AirLiveAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AirLiveAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AirlinkAppID="YOUR_ADMOB_APP_ID";
    public final static String AirlinkAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AirlinkAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AllnetAppID="YOUR_ADMOB_APP_ID";
    public final static String AllnetAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AllnetAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String ApexisAppID="YOUR_ADMOB_APP_ID";
    public final static String ApexisAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String ApexisAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AsgariAppID="YOUR_ADMOB_APP_ID";
    public final static String AsgariAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AsgariAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AstakAppID="YOUR_ADMOB_APP_ID";
    public final static String AstakAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AstakAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AxisAppID="YOUR_ADMOB_APP_ID";
    public final static String AxisAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AxisAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String BoschAppID="YOUR_ADMOB_APP_ID";
    public final static String BoschAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String BoschAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String BrickcomAppID="YOUR_ADMOB_APP_ID";
    public final static String BrickcomAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String BrickcomAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String CiscoAppID="YOUR_ADMOB_APP_ID";
    public final static String CiscoAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String CiscoAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String DedicatedMicrosAppID="YOUR_ADMOB_APP_ID";
    public final static String DedicatedMicrosAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String DedicatedMicrosAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String DefenderAppID="YOUR_ADMOB_APP_ID";
    public final static String DefenderAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String DefenderAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String DericamAppID="YOUR_ADMOB_APP_ID";
    public final static String DericamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String DericamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String DigitusAppID="YOUR_ADMOB_APP_ID";
    public final static String DigitusAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String DigitusAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String DlinkAppID="YOUR_ADMOB_APP_ID";
    public final static String DlinkAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String DlinkAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String EYEMAXAppID="YOUR_ADMOB_APP_ID";
    public final static String EYEMAXAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String EYEMAXAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String EasyNAppID="YOUR_ADMOB_APP_ID";
    public final static String EasyNAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String EasyNAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String EdimaxAppID="YOUR_ADMOB_APP_ID";
    public final static String EdimaxAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String EdimaxAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String ElroAppID="YOUR_ADMOB_APP_ID";
    public final static String ElroAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String ElroAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String EvocamAppID="YOUR_ADMOB_APP_ID";
    public final static String EvocamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String EvocamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * Because these fields are public and have no accessor, every reader takes the value directly.
     * No single place exists where a lookup could be checked or logged, and renaming a field
     * breaks each reader at compile time.
     */
    public final static String EyeSightAppID="YOUR_ADMOB_APP_ID";
    public final static String EyeSightAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String EyeSightAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * The Foscam group is separate from the talbevan_com_foscam group at the top. The two have
     * different field names, so choosing one does not pick up the other, even though their values
     * match at present.
     */
    public final static String FoscamAppID="YOUR_ADMOB_APP_ID";
    public final static String FoscamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String FoscamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String GeovisionAppID="YOUR_ADMOB_APP_ID";
    public final static String GeovisionAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String GeovisionAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String GrandTecAppID="YOUR_ADMOB_APP_ID";
    public final static String GrandTecAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String GrandTecAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String GrandstreamAppID="YOUR_ADMOB_APP_ID";
    public final static String GrandstreamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String GrandstreamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String HamaAppID="YOUR_ADMOB_APP_ID";
    public final static String HamaAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String HamaAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String HedenAppID="YOUR_ADMOB_APP_ID";
    public final static String HedenAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String HedenAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String HootooAppID="YOUR_ADMOB_APP_ID";
    public final static String HootooAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String HootooAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String IcamAppID="YOUR_ADMOB_APP_ID";
    public final static String IcamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String IcamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String InstarAppID="YOUR_ADMOB_APP_ID";
    public final static String InstarAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String InstarAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * This prefix differs in spelling, case and shape from talbevan_com_foscam at the top. Java
     * names are case-sensitive, so the two groups are fully separate fields even though their
     * values match, and editing one leaves the other as it was.
     */
    public final static String TalbeVanLiteAppID="YOUR_ADMOB_APP_ID";
    public final static String TalbeVanLiteAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String TalbeVanLiteAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String KGuardAppID="YOUR_ADMOB_APP_ID";
    public final static String KGuardAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String KGuardAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String LUPUSAppID="YOUR_ADMOB_APP_ID";
    public final static String LUPUSAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String LUPUSAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String LevelOneAppID="YOUR_ADMOB_APP_ID";
    public final static String LevelOneAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String LevelOneAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String LinksysAppID="YOUR_ADMOB_APP_ID";
    public final static String LinksysAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String LinksysAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String LoftekAppID="YOUR_ADMOB_APP_ID";
    public final static String LoftekAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String LoftekAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String MaginonAppID="YOUR_ADMOB_APP_ID";
    public final static String MaginonAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String MaginonAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String MarmitekAppID="YOUR_ADMOB_APP_ID";
    public final static String MarmitekAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String MarmitekAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String MeritLilinAppID="YOUR_ADMOB_APP_ID";
    public final static String MeritLilinAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String MeritLilinAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String MicrosevenAppID="YOUR_ADMOB_APP_ID";
    public final static String MicrosevenAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String MicrosevenAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String MobotixAppID="YOUR_ADMOB_APP_ID";
    public final static String MobotixAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String MobotixAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String NeoAppID="YOUR_ADMOB_APP_ID";
    public final static String NeoAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String NeoAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String NightOwlAppID="YOUR_ADMOB_APP_ID";
    public final static String NightOwlAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String NightOwlAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String PanasonicAppID="YOUR_ADMOB_APP_ID";
    public final static String PanasonicAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String PanasonicAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String PelcoAppID="YOUR_ADMOB_APP_ID";
    public final static String PelcoAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String PelcoAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String PlanetAppID="YOUR_ADMOB_APP_ID";
    public final static String PlanetAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String PlanetAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String QQZMAppID="YOUR_ADMOB_APP_ID";
    public final static String QQZMAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String QQZMAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SVATAppID="YOUR_ADMOB_APP_ID";
    public final static String SVATAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SVATAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SecuritySpyAppID="YOUR_ADMOB_APP_ID";
    public final static String SecuritySpyAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SecuritySpyAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SharxAppID="YOUR_ADMOB_APP_ID";
    public final static String SharxAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SharxAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SitecomAppID="YOUR_ADMOB_APP_ID";
    public final static String SitecomAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SitecomAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SmartTeckAppID="YOUR_ADMOB_APP_ID";
    public final static String SmartTeckAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SmartTeckAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String SonyAppID="YOUR_ADMOB_APP_ID";
    public final static String SonyAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String SonyAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * Here the prefix itself contains an underscore, so the first underscore in these names does
     * not mark where the prefix ends. Only the AppID, AdsUnitID_Matrix and AdsUnitID_Full endings
     * reliably separate the prefix from the role.
     */
    public final static String Storage_OptionsAppID="YOUR_ADMOB_APP_ID";
    public final static String Storage_OptionsAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String Storage_OptionsAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String TRENDnetAppID="YOUR_ADMOB_APP_ID";
    public final static String TRENDnetAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String TRENDnetAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String TenvisAppID="YOUR_ADMOB_APP_ID";
    public final static String TenvisAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String TenvisAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String TimhilloneAppID="YOUR_ADMOB_APP_ID";
    public final static String TimhilloneAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String TimhilloneAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String ToshibaAppID="YOUR_ADMOB_APP_ID";
    public final static String ToshibaAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String ToshibaAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String TpLinkAppID="YOUR_ADMOB_APP_ID";
    public final static String TpLinkAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String TpLinkAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String UbiquitiAppID="YOUR_ADMOB_APP_ID";
    public final static String UbiquitiAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String UbiquitiAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String VPONAppID="YOUR_ADMOB_APP_ID";
    public final static String VPONAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String VPONAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * These two groups sit after VPON rather than with the other A prefixes. Declaration order has
     * no effect, since readers reach constants by name. Declaring the same field name twice in one
     * class is a compile error, so a prefix repeated by mistake is caught when building.
     */
    public final static String AVTechAppID="YOUR_ADMOB_APP_ID";
    public final static String AVTechAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AVTechAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String AVIOSYSAppID="YOUR_ADMOB_APP_ID";
    public final static String AVIOSYSAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String AVIOSYSAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String VideoIQAppID="YOUR_ADMOB_APP_ID";
    public final static String VideoIQAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String VideoIQAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String VivotekAppID="YOUR_ADMOB_APP_ID";
    public final static String VivotekAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String VivotekAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String VstarcamAppID="YOUR_ADMOB_APP_ID";
    public final static String VstarcamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String VstarcamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String WanscamAppID="YOUR_ADMOB_APP_ID";
    public final static String WanscamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String WanscamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String WansviewAppID="YOUR_ADMOB_APP_ID";
    public final static String WansviewAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String WansviewAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String WebcamxpAppID="YOUR_ADMOB_APP_ID";
    public final static String WebcamxpAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String WebcamxpAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String X10AppID="YOUR_ADMOB_APP_ID";
    public final static String X10AdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String X10AdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String YCamAppID="YOUR_ADMOB_APP_ID";
    public final static String YCamAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String YCamAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String ZavioAppID="YOUR_ADMOB_APP_ID";
    public final static String ZavioAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String ZavioAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    public final static String ZmodoAppID="YOUR_ADMOB_APP_ID";
    public final static String ZmodoAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String ZmodoAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * A Java identifier cannot begin with a digit, so a prefix that starts with a number carries a
     * leading underscore. That underscore is part of the field name and must appear in every
     * reference.
     */
    public final static String _2NAppID="YOUR_ADMOB_APP_ID";
    public final static String _2NAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String _2NAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * This follows the same leading-underscore rule as the group above, since the prefix starts
     * with a digit.
     */
    public final static String _7LinksAppID="YOUR_ADMOB_APP_ID";
    public final static String _7LinksAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    public final static String _7LinksAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";


    /**
     * The prefix starts with a lowercase letter. Because names are case-sensitive, a reference
     * spelled IControlAppID or IcontrolAppID would name a different field that is not declared
     * here and would fail to compile.
     */
    public final static String iControlAppID="YOUR_ADMOB_APP_ID";
    public final static String iControlAdsUnitID_Matrix="YOUR_ADMOB_AD_UNIT_ID";
    /**
     * This is the last field in the class. A group added below it should keep the same three-field
     * order and the same two literals, unless the change is meant to give one group values
     * distinct from the others.
     */
    public final static String iControlAdsUnitID_Full="YOUR_ADMOB_AD_UNIT_ID";





}
