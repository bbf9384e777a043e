/*
 * Reply to LogicManager.getMeetingResourceInfo, which sends no parameters. The data sits at
 * getBody().getCloudResourceInfo() and mixes boolean feature switches, server addresses and URLs,
 * user name and password pairs for two further services, and a list of call domains. Every value
 * is exposed only through a getter; nothing in these classes assigns a field.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

import java.util.ArrayList;

/**
 * 云服务资源信息的响应，由 ServicePropertiesInfo.covert 逐项取用
 */
public class GetMeetingResourceInfoResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private CloudResourceInfo cloudResourceInfo;

        public CloudResourceInfo getCloudResourceInfo() {
            return cloudResourceInfo;
        }

        public static class CloudResourceInfo extends Model {
            /**
             * The feature switches open the block; as primitive booleans they read false whenever
             * no value was assigned.
             */
            private boolean bEnableConfSchedule;
            private boolean bSupportH323;
            private boolean bEnableMeetNow;
            private boolean bEnableAddRtmpUser;
            private boolean bEnableClientUseIce;
            private boolean bEnableApplicationShare;
            private boolean bEnableConfSfbInvite;
            private String strUri;
            /**
             * Intranet and internet server addresses come in pairs, each with a matching static
             * NAT string just below.
             */
            private String strServerIntranetIP;
            private String strServerInternetIP;
            private String strServerIntranetStaticNat;
            private String strServerInternetStaticNat;
            private String strEgotiateUrl;
            /**
             * The autop URL, user name and password form one set, and the three phonebook strings
             * below form another.
             */
            private String strAutopUrl;
            private String strAutopUserName;
            /**
             * Password values are held as plain strings and returned as is by their getters.
             */
            private String strAutopPassword;
            private String strPhonebookUrl;
            private String strPhonebookUserName;
            private String strPhonebookPassword;
            /**
             * Declared as ArrayList rather than List, so the getter hands back the concrete list
             * type.
             */
            private ArrayList<ListIpcallDomain> listIpcallDomain;

            public boolean getBEnableConfSchedule() {
                return bEnableConfSchedule;
            }

            public boolean getBSupportH323() {
                return bSupportH323;
            }

            public boolean getBEnableMeetNow() {
                return bEnableMeetNow;
            }

            public boolean getBEnableAddRtmpUser() {
                return bEnableAddRtmpUser;
            }

            public boolean getBEnableClientUseIce() {
                return bEnableClientUseIce;
            }

            public boolean getBEnableApplicationShare() {
                return bEnableApplicationShare;
            }

            public boolean getBEnableConfSfbInvite() {
                return bEnableConfSfbInvite;
            }

            public String getStrUri() {
                return strUri;
            }

            public String getStrServerIntranetIP() {
                return strServerIntranetIP;
            }

            public String getStrServerInternetIP() {
                return strServerInternetIP;
            }

            public String getStrServerIntranetStaticNat() {
                return strServerIntranetStaticNat;
            }

            public String getStrServerInternetStaticNat() {
                return strServerInternetStaticNat;
            }

            public String getStrEgotiateUrl() {
                return strEgotiateUrl;
            }

            public String getStrAutopUrl() {
                return strAutopUrl;
            }

            public String getStrAutopUserName() {
                return strAutopUserName;
            }

            public String getStrAutopPassword() {
                return strAutopPassword;
            }

            public String getStrPhonebookUrl() {
                return strPhonebookUrl;
            }

            public String getStrPhonebookUserName() {
                return strPhonebookUserName;
            }

            public String getStrPhonebookPassword() {
                return strPhonebookPassword;
            }

            public ArrayList<ListIpcallDomain> getListIpcallDomain() {
                return listIpcallDomain;
            }

            /**
             * 可用于域名呼叫的域名；strDomainType 为 internet/intranet
             */
            public static class ListIpcallDomain extends Model {
                /**
                 * Each domain entry pairs the domain with its type string; neither is checked in
                 * this class.
                 */
                private String strDomain;
                private String strDomainType;

                public String getStrDomain() {
                    return strDomain;
                }

                public String getStrDomainType() {
                    return strDomainType;
                }
            }
        }
    }
}
