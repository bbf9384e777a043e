/*
 * Turns numeric error codes into localized, readable messages taken from Android string resources.
 * getErrorCode is the shared table: it maps each listed code to one resource and returns an empty
 * string for any code it does not list. getInviteError and getFishConferenceError first check a
 * few codes of their own, then fall back to that table. When the table returns empty, they build a
 * generic message that embeds the code itself. The class keeps no fields, so calls need no order,
 * and each result depends only on the arguments and on the resources the Context resolves.
 */
package com.lanvilio.callscreen;

import android.content.Context;
import android.text.TextUtils;

/**
 * Static helpers only, with no fields. Results change only with the arguments and with the
 * configuration behind the given Context, such as its locale.
 */
public class ErrorCodeUtil {

    /**
     * Builds the message for an invite failure. The codes listed here pick invite-specific
     * templates that take name as their format argument. Every other code goes through
     * getErrorCode and then a generic template. context is dereferenced on every path, so it must
     * not be null; name is only ever passed on as a format argument.
     */
    public static String getInviteError(Context context,int code, String name) {
        // Every branch of the switch assigns this, default included, so the return compiles
        // without an initial value.
        String remindStr;
        // Cases match by exact value, so their order carries no meaning. A code listed here takes
        // priority over the same number in getErrorCode, which is never consulted for it.
        switch (code) {
            // getString with format arguments treats the resource as a format string in the manner
            // of String.format, with name as its argument.
            case 40001:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_40001, name);
                break;
            // Each of these keys is spelled tk_inivite_error_ followed by the code, exactly as it
            // stands in the resources. Renaming a resource means renaming the reference here as
            // well.
            case 40004:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_40004, name);
                break;
            case 40006:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_40006, name);
                break;
            case 40008:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_40008, name);
                break;
            case 40003:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_40003, name);
                break;
            // 100001 also has an entry in getErrorCode. Because this case matches first, an invite
            // failure with this code gets the template that takes name, not the shared table
            // message.
            case 100001:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_100001, name);
                break;
            // 400091 to 400093 each have their own invite template. The same numbers in
            // getErrorCode are reached only through getFishConferenceError or a direct call, never
            // from this method.
            case 400091:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_400091,name);
                break;
            case 400092:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_400092,name);
                break;
            case 400093:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_400093,name);
                break;
            // 40007 is the one invite case whose key is not numbered after the code. It still
            // takes name as its format argument.
            case 40007:
                remindStr = context.getResources().getString(R.string.tk_inivite_error_timeout,name);
                break;
            // The only case here that formats no argument, so name has no effect on the result for
            // 401006. getErrorCode has no entry for 401006, so among the shown methods this case
            // is the only route to this resource.
            case 401006:
                remindStr = context.getResources().getString(R.string.tk_meeting_error_code_401006);
                break;
            // Any unlisted code lands here. For example, 40002 has no invite case, so getErrorCode
            // returns its table message. 12345 appears in neither table, so getErrorCode returns
            // an empty string and the generic template below is used.
            default:
                // TextUtils.isEmpty treats null and the empty string alike, and getErrorCode
                // signals an unknown code with an empty string. The lookup runs again on the next
                // line to fetch the value; both calls read the same resources, so they agree.
                if (!TextUtils.isEmpty(getErrorCode(context, code))){
                    remindStr = getErrorCode(context, code);
                }else {
                    // The generic template takes two arguments in order: name, then the code
                    // converted to text. Code 12345 is passed as the string "12345", not as an
                    // int.
                    remindStr = context.getResources().getString(R.string.tk_meeting_error_code_other,name,String.valueOf(code));
                }
                break;
        }
        // Resources.getString throws Resources.NotFoundException rather than returning null for an
        // unknown id. A broken resource reference therefore surfaces as an exception from this
        // method, not as an empty message.
        return remindStr;
    }


    /**
     * Resolves a message from a code alone, with no name involved. 60001 and 60029 get dedicated
     * strings. Every other code goes through getErrorCode, then a generic template that embeds
     * only the code.
     */
    public static String getFishConferenceError(Context context,int code){
        String text;
        switch (code){
            // 60001 and 60029 also appear in getErrorCode. Matching them here first means this
            // method returns these dedicated strings, so the table entries for the two codes serve
            // only other callers.
            case 60001:
                text = context.getResources().getString(R.string.tk_meeting_error_code_60001);
                break;
            // For example, getFishConferenceError(context, 60029) returns
            // tk_meeting_error_code_60029. getInviteError(context, 60029, name) has no such case
            // and returns tk_error_code_060029 from the table.
            case 60029:
                text = context.getResources().getString(R.string.tk_meeting_error_code_60029);
                break;
            // 60002 is not listed here, so the table supplies its message. 401006 is handled by
            // getInviteError but is absent from the table, so here it falls through to the generic
            // template.
            default:
                // Qualified with the class name, unlike the call in getInviteError, but it is the
                // same static method. As there, the lookup repeats to read the value once it is
                // known to be non-empty.
                if (!TextUtils.isEmpty(ErrorCodeUtil.getErrorCode(context, code))){
                    text = ErrorCodeUtil.getErrorCode(context, code);
                }else {
                    // This generic template takes a single argument, the code as a string. For
                    // 401006, the text "401006" is substituted.
                    text = context.getResources().getString(R.string.tk_meeting_finish_error_other,String.valueOf(code));
                }
                break;
        }
        // As in getInviteError, an unknown resource id makes getString throw rather than return
        // null.
        return text;
    }


    /**
     * The shared code-to-message table. Each listed code returns the string whose key is
     * tk_error_code_ followed by the code zero-padded to six digits, so 10001 reads
     * tk_error_code_010001 and 601817 reads tk_error_code_601817. Any code not listed returns the
     * empty string, and the other two methods read that as "no message". This covers zero,
     * negatives and values in the gaps between runs.
     */
    public static String getErrorCode(Context context,int code) {
        // This empty default is the not-found result that getInviteError and
        // getFishConferenceError test with TextUtils.isEmpty. It survives only when no case
        // matches, since every case overwrites it.
        String codeMsg = "";
        // Codes come in contiguous runs with gaps between them. A code must match a label exactly,
        // so a neighbour of a run, such as 10012, is treated as unknown. Java forbids duplicate
        // case labels, so each code has exactly one entry here.
        switch (code) {
            // context.getString(id) returns the same text as context.getResources().getString(id),
            // which the two other methods use, so both styles read the same resources.
            case 10001:
                codeMsg = context.getString(R.string.tk_error_code_010001);
                break;
            case 10002:
                codeMsg = context.getString(R.string.tk_error_code_010002);
                break;
            case 10003:
                codeMsg = context.getString(R.string.tk_error_code_010003);
                break;
            case 10004:
                codeMsg = context.getString(R.string.tk_error_code_010004);
                break;
            case 10005:
                codeMsg = context.getString(R.string.tk_error_code_010005);
                break;
            case 10006:
                codeMsg = context.getString(R.string.tk_error_code_010006);
                break;
            case 10007:
                codeMsg = context.getString(R.string.tk_error_code_010007);
                break;
            case 10008:
                codeMsg = context.getString(R.string.tk_error_code_010008);
                break;
            case 10009:
                codeMsg = context.getString(R.string.tk_error_code_010009);
                break;
            case 10010:
                codeMsg = context.getString(R.string.tk_error_code_010010);
                break;
            case 10011:
                codeMsg = context.getString(R.string.tk_error_code_010011);
                break;
            // Run 20001 to 20012. Each five-digit code gains one leading zero in its key, so 20012
            // maps to tk_error_code_020012.
            case 20001:
                codeMsg = context.getString(R.string.tk_error_code_020001);
                break;
            case 20002:
                codeMsg = context.getString(R.string.tk_error_code_020002);
                break;
            case 20003:
                codeMsg = context.getString(R.string.tk_error_code_020003);
                break;
            case 20004:
                codeMsg = context.getString(R.string.tk_error_code_020004);
                break;
            case 20005:
                codeMsg = context.getString(R.string.tk_error_code_020005);
                break;
            case 20006:
                codeMsg = context.getString(R.string.tk_error_code_020006);
                break;
            case 20007:
                codeMsg = context.getString(R.string.tk_error_code_020007);
                break;
            case 20008:
                codeMsg = context.getString(R.string.tk_error_code_020008);
                break;
            case 20009:
                codeMsg = context.getString(R.string.tk_error_code_020009);
                break;
            case 20010:
                codeMsg = context.getString(R.string.tk_error_code_020010);
                break;
            case 20011:
                codeMsg = context.getString(R.string.tk_error_code_020011);
                break;
            case 20012:
                codeMsg = context.getString(R.string.tk_error_code_020012);
                break;
            // Run 30001 to 30005. Codes from 30006 up to 40000 match nothing and return empty.
            case 30001:
                codeMsg = context.getString(R.string.tk_error_code_030001);
                break;
            case 30002:
                codeMsg = context.getString(R.string.tk_error_code_030002);
                break;
            case 30003:
                codeMsg = context.getString(R.string.tk_error_code_030003);
                break;
            case 30004:
                codeMsg = context.getString(R.string.tk_error_code_030004);
                break;
            case 30005:
                codeMsg = context.getString(R.string.tk_error_code_030005);
                break;
            // Run 40001 to 40029. From getInviteError, only the codes it lacks reach these
            // entries: 40002, 40005, and 40009 onward. It answers 40001, 40003, 40004, 40006,
            // 40007 and 40008 itself.
            case 40001:
                codeMsg = context.getString(R.string.tk_error_code_040001);
                break;
            case 40002:
                codeMsg = context.getString(R.string.tk_error_code_040002);
                break;
            case 40003:
                codeMsg = context.getString(R.string.tk_error_code_040003);
                break;
            case 40004:
                codeMsg = context.getString(R.string.tk_error_code_040004);
                break;
            case 40005:
                codeMsg = context.getString(R.string.tk_error_code_040005);
                break;
            case 40006:
                codeMsg = context.getString(R.string.tk_error_code_040006);
                break;
            // getInviteError never reaches this entry because it sends 40007 to its own template.
            // getFishConferenceError and direct callers do reach it.
            case 40007:
                codeMsg = context.getString(R.string.tk_error_code_040007);
                break;
            case 40008:
                codeMsg = context.getString(R.string.tk_error_code_040008);
                break;
            case 40009:
                codeMsg = context.getString(R.string.tk_error_code_040009);
                break;
            case 40010:
                codeMsg = context.getString(R.string.tk_error_code_040010);
                break;
            case 40011:
                codeMsg = context.getString(R.string.tk_error_code_040011);
                break;
            case 40012:
                codeMsg = context.getString(R.string.tk_error_code_040012);
                break;
            case 40013:
                codeMsg = context.getString(R.string.tk_error_code_040013);
                break;
            case 40014:
                codeMsg = context.getString(R.string.tk_error_code_040014);
                break;
            case 40015:
                codeMsg = context.getString(R.string.tk_error_code_040015);
                break;
            case 40016:
                codeMsg = context.getString(R.string.tk_error_code_040016);
                break;
            case 40017:
                codeMsg = context.getString(R.string.tk_error_code_040017);
                break;
            case 40018:
                codeMsg = context.getString(R.string.tk_error_code_040018);
                break;
            case 40019:
                codeMsg = context.getString(R.string.tk_error_code_040019);
                break;
            case 40020:
                codeMsg = context.getString(R.string.tk_error_code_040020);
                break;
            case 40021:
                codeMsg = context.getString(R.string.tk_error_code_040021);
                break;
            case 40022:
                codeMsg = context.getString(R.string.tk_error_code_040022);
                break;
            case 40023:
                codeMsg = context.getString(R.string.tk_error_code_040023);
                break;
            case 40024:
                codeMsg = context.getString(R.string.tk_error_code_040024);
                break;
            case 40025:
                codeMsg = context.getString(R.string.tk_error_code_040025);
                break;
            case 40026:
                codeMsg = context.getString(R.string.tk_error_code_040026);
                break;
            case 40027:
                codeMsg = context.getString(R.string.tk_error_code_040027);
                break;
            case 40028:
                codeMsg = context.getString(R.string.tk_error_code_040028);
                break;
            case 40029:
                codeMsg = context.getString(R.string.tk_error_code_040029);
                break;
            // 50001 stands alone; no other code between 50000 and 59999 is listed.
            case 50001:
                codeMsg = context.getString(R.string.tk_error_code_050001);
                break;
            // Run 60001 to 60037. getFishConferenceError answers 60001 and 60029 itself, so from
            // that method only the other thirty-five codes in this run reach the table.
            case 60001:
                codeMsg = context.getString(R.string.tk_error_code_060001);
                break;
            case 60002:
                codeMsg = context.getString(R.string.tk_error_code_060002);
                break;
            case 60003:
                codeMsg = context.getString(R.string.tk_error_code_060003);
                break;
            case 60004:
                codeMsg = context.getString(R.string.tk_error_code_060004);
                break;
            case 60005:
                codeMsg = context.getString(R.string.tk_error_code_060005);
                break;
            case 60006:
                codeMsg = context.getString(R.string.tk_error_code_060006);
                break;
            case 60007:
                codeMsg = context.getString(R.string.tk_error_code_060007);
                break;
            case 60008:
                codeMsg = context.getString(R.string.tk_error_code_060008);
                break;
            case 60009:
                codeMsg = context.getString(R.string.tk_error_code_060009);
                break;
            case 60010:
                codeMsg = context.getString(R.string.tk_error_code_060010);
                break;
            case 60011:
                codeMsg = context.getString(R.string.tk_error_code_060011);
                break;
            case 60012:
                codeMsg = context.getString(R.string.tk_error_code_060012);
                break;
            case 60013:
                codeMsg = context.getString(R.string.tk_error_code_060013);
                break;
            case 60014:
                codeMsg = context.getString(R.string.tk_error_code_060014);
                break;
            case 60015:
                codeMsg = context.getString(R.string.tk_error_code_060015);
                break;
            case 60016:
                codeMsg = context.getString(R.string.tk_error_code_060016);
                break;
            case 60017:
                codeMsg = context.getString(R.string.tk_error_code_060017);
                break;
            case 60018:
                codeMsg = context.getString(R.string.tk_error_code_060018);
                break;
            case 60019:
                codeMsg = context.getString(R.string.tk_error_code_060019);
                break;
            case 60020:
                codeMsg = context.getString(R.string.tk_error_code_060020);
                break;
            case 60021:
                codeMsg = context.getString(R.string.tk_error_code_060021);
                break;
            case 60022:
                codeMsg = context.getString(R.string.tk_error_code_060022);
                break;
            case 60023:
                codeMsg = context.getString(R.string.tk_error_code_060023);
                break;
            case 60024:
                codeMsg = context.getString(R.string.tk_error_code_060024);
                break;
            case 60025:
                codeMsg = context.getString(R.string.tk_error_code_060025);
                break;
            case 60026:
                codeMsg = context.getString(R.string.tk_error_code_060026);
                break;
            case 60027:
                codeMsg = context.getString(R.string.tk_error_code_060027);
                break;
            case 60028:
                codeMsg = context.getString(R.string.tk_error_code_060028);
                break;
            // Like 60001's entry, this one is skipped by getFishConferenceError but still returned
            // to getInviteError, which has no case for either code. The same code therefore yields
            // different text depending on the caller.
            case 60029:
                codeMsg = context.getString(R.string.tk_error_code_060029);
                break;
            case 60030:
                codeMsg = context.getString(R.string.tk_error_code_060030);
                break;
            case 60031:
                codeMsg = context.getString(R.string.tk_error_code_060031);
                break;
            case 60032:
                codeMsg = context.getString(R.string.tk_error_code_060032);
                break;
            case 60033:
                codeMsg = context.getString(R.string.tk_error_code_060033);
                break;
            case 60034:
                codeMsg = context.getString(R.string.tk_error_code_060034);
                break;
            case 60035:
                codeMsg = context.getString(R.string.tk_error_code_060035);
                break;
            case 60036:
                codeMsg = context.getString(R.string.tk_error_code_060036);
                break;
            case 60037:
                codeMsg = context.getString(R.string.tk_error_code_060037);
                break;
            // Six-digit codes start here, so the key uses the code unchanged: 100001 maps to
            // tk_error_code_100001. getInviteError has its own case for 100001, so from that
            // method only 100002 of this pair is looked up here.
            case 100001:
                codeMsg = context.getString(R.string.tk_error_code_100001);
                break;
            case 100002:
                codeMsg = context.getString(R.string.tk_error_code_100002);
                break;
            // Run 200001 to 200003, followed by separate runs starting at 200201, 200401 and
            // 200601. Codes between them, such as 200004 or 200221, return empty.
            case 200001:
                codeMsg = context.getString(R.string.tk_error_code_200001);
                break;
            case 200002:
                codeMsg = context.getString(R.string.tk_error_code_200002);
                break;
            case 200003:
                codeMsg = context.getString(R.string.tk_error_code_200003);
                break;
            // Run 200201 to 200220, twenty codes in all.
            case 200201:
                codeMsg = context.getString(R.string.tk_error_code_200201);
                break;
            case 200202:
                codeMsg = context.getString(R.string.tk_error_code_200202);
                break;
            case 200203:
                codeMsg = context.getString(R.string.tk_error_code_200203);
                break;
            case 200204:
                codeMsg = context.getString(R.string.tk_error_code_200204);
                break;
            case 200205:
                codeMsg = context.getString(R.string.tk_error_code_200205);
                break;
            case 200206:
                codeMsg = context.getString(R.string.tk_error_code_200206);
                break;
            case 200207:
                codeMsg = context.getString(R.string.tk_error_code_200207);
                break;
            case 200208:
                codeMsg = context.getString(R.string.tk_error_code_200208);
                break;
            case 200209:
                codeMsg = context.getString(R.string.tk_error_code_200209);
                break;
            case 200210:
                codeMsg = context.getString(R.string.tk_error_code_200210);
                break;
            case 200211:
                codeMsg = context.getString(R.string.tk_error_code_200211);
                break;
            case 200212:
                codeMsg = context.getString(R.string.tk_error_code_200212);
                break;
            case 200213:
                codeMsg = context.getString(R.string.tk_error_code_200213);
                break;
            case 200214:
                codeMsg = context.getString(R.string.tk_error_code_200214);
                break;
            case 200215:
                codeMsg = context.getString(R.string.tk_error_code_200215);
                break;
            case 200216:
                codeMsg = context.getString(R.string.tk_error_code_200216);
                break;
            case 200217:
                codeMsg = context.getString(R.string.tk_error_code_200217);
                break;
            case 200218:
                codeMsg = context.getString(R.string.tk_error_code_200218);
                break;
            case 200219:
                codeMsg = context.getString(R.string.tk_error_code_200219);
                break;
            case 200220:
                codeMsg = context.getString(R.string.tk_error_code_200220);
                break;
            // 200401 and 200601 are single entries with no neighbours in the table.
            case 200401:
                codeMsg = context.getString(R.string.tk_error_code_200401);
                break;
            case 200601:
                codeMsg = context.getString(R.string.tk_error_code_200601);
                break;
            // The 300xxx codes come in short runs grouped by their hundreds: 300100 to 300102,
            // 300200 to 300206, 300300 to 300301, 300400 to 300408, 300430 to 300434, 300500 to
            // 300505 and 300600 to 300602. A code such as 300103 falls between runs and returns
            // empty.
            case 300100:
                codeMsg = context.getString(R.string.tk_error_code_300100);
                break;
            case 300101:
                codeMsg = context.getString(R.string.tk_error_code_300101);
                break;
            case 300102:
                codeMsg = context.getString(R.string.tk_error_code_300102);
                break;
            case 300200:
                codeMsg = context.getString(R.string.tk_error_code_300200);
                break;
            case 300201:
                codeMsg = context.getString(R.string.tk_error_code_300201);
                break;
            case 300202:
                codeMsg = context.getString(R.string.tk_error_code_300202);
                break;
            case 300203:
                codeMsg = context.getString(R.string.tk_error_code_300203);
                break;
            case 300204:
                codeMsg = context.getString(R.string.tk_error_code_300204);
                break;
            case 300205:
                codeMsg = context.getString(R.string.tk_error_code_300205);
                break;
            case 300206:
                codeMsg = context.getString(R.string.tk_error_code_300206);
                break;
            case 300300:
                codeMsg = context.getString(R.string.tk_error_code_300300);
                break;
            case 300301:
                codeMsg = context.getString(R.string.tk_error_code_300301);
                break;
            case 300400:
                codeMsg = context.getString(R.string.tk_error_code_300400);
                break;
            case 300401:
                codeMsg = context.getString(R.string.tk_error_code_300401);
                break;
            case 300402:
                codeMsg = context.getString(R.string.tk_error_code_300402);
                break;
            case 300403:
                codeMsg = context.getString(R.string.tk_error_code_300403);
                break;
            case 300404:
                codeMsg = context.getString(R.string.tk_error_code_300404);
                break;
            case 300405:
                codeMsg = context.getString(R.string.tk_error_code_300405);
                break;
            case 300406:
                codeMsg = context.getString(R.string.tk_error_code_300406);
                break;
            case 300407:
                codeMsg = context.getString(R.string.tk_error_code_300407);
                break;
            case 300408:
                codeMsg = context.getString(R.string.tk_error_code_300408);
                break;
            // 300430 to 300434 sit apart from the 300400 run. 300409 to 300429 are not listed and
            // return empty.
            case 300430:
                codeMsg = context.getString(R.string.tk_error_code_300430);
                break;
            case 300431:
                codeMsg = context.getString(R.string.tk_error_code_300431);
                break;
            case 300432:
                codeMsg = context.getString(R.string.tk_error_code_300432);
                break;
            case 300433:
                codeMsg = context.getString(R.string.tk_error_code_300433);
                break;
            case 300434:
                codeMsg = context.getString(R.string.tk_error_code_300434);
                break;
            case 300500:
                codeMsg = context.getString(R.string.tk_error_code_300500);
                break;
            case 300501:
                codeMsg = context.getString(R.string.tk_error_code_300501);
                break;
            case 300502:
                codeMsg = context.getString(R.string.tk_error_code_300502);
                break;
            case 300503:
                codeMsg = context.getString(R.string.tk_error_code_300503);
                break;
            case 300504:
                codeMsg = context.getString(R.string.tk_error_code_300504);
                break;
            case 300505:
                codeMsg = context.getString(R.string.tk_error_code_300505);
                break;
            case 300600:
                codeMsg = context.getString(R.string.tk_error_code_300600);
                break;
            case 300601:
                codeMsg = context.getString(R.string.tk_error_code_300601);
                break;
            case 300602:
                codeMsg = context.getString(R.string.tk_error_code_300602);
                break;
            // Run 351000 to 351009, then 352000 to 352012. Both runs include their round starting
            // codes.
            case 351000:
                codeMsg = context.getString(R.string.tk_error_code_351000);
                break;
            case 351001:
                codeMsg = context.getString(R.string.tk_error_code_351001);
                break;
            case 351002:
                codeMsg = context.getString(R.string.tk_error_code_351002);
                break;
            case 351003:
                codeMsg = context.getString(R.string.tk_error_code_351003);
                break;
            case 351004:
                codeMsg = context.getString(R.string.tk_error_code_351004);
                break;
            case 351005:
                codeMsg = context.getString(R.string.tk_error_code_351005);
                break;
            case 351006:
                codeMsg = context.getString(R.string.tk_error_code_351006);
                break;
            case 351007:
                codeMsg = context.getString(R.string.tk_error_code_351007);
                break;
            case 351008:
                codeMsg = context.getString(R.string.tk_error_code_351008);
                break;
            case 351009:
                codeMsg = context.getString(R.string.tk_error_code_351009);
                break;
            case 352000:
                codeMsg = context.getString(R.string.tk_error_code_352000);
                break;
            case 352001:
                codeMsg = context.getString(R.string.tk_error_code_352001);
                break;
            case 352002:
                codeMsg = context.getString(R.string.tk_error_code_352002);
                break;
            case 352003:
                codeMsg = context.getString(R.string.tk_error_code_352003);
                break;
            case 352004:
                codeMsg = context.getString(R.string.tk_error_code_352004);
                break;
            case 352005:
                codeMsg = context.getString(R.string.tk_error_code_352005);
                break;
            case 352006:
                codeMsg = context.getString(R.string.tk_error_code_352006);
                break;
            case 352007:
                codeMsg = context.getString(R.string.tk_error_code_352007);
                break;
            case 352008:
                codeMsg = context.getString(R.string.tk_error_code_352008);
                break;
            case 352009:
                codeMsg = context.getString(R.string.tk_error_code_352009);
                break;
            case 352010:
                codeMsg = context.getString(R.string.tk_error_code_352010);
                break;
            case 352011:
                codeMsg = context.getString(R.string.tk_error_code_352011);
                break;
            case 352012:
                codeMsg = context.getString(R.string.tk_error_code_352012);
                break;
            // 400001 to 400004, then 400050 to 400052 and 400090 to 400093 as separate runs.
            // 400005 to 400049 are not listed.
            case 400001:
                codeMsg = context.getString(R.string.tk_error_code_400001);
                break;
            case 400002:
                codeMsg = context.getString(R.string.tk_error_code_400002);
                break;
            case 400003:
                codeMsg = context.getString(R.string.tk_error_code_400003);
                break;
            case 400004:
                codeMsg = context.getString(R.string.tk_error_code_400004);
                break;
            case 400050:
                codeMsg = context.getString(R.string.tk_error_code_400050);
                break;
            case 400051:
                codeMsg = context.getString(R.string.tk_error_code_400051);
                break;
            case 400052:
                codeMsg = context.getString(R.string.tk_error_code_400052);
                break;
            case 400090:
                codeMsg = context.getString(R.string.tk_error_code_400090);
                break;
            // getInviteError answers 400091 to 400093 with its own cases before this table. From
            // that method, only 400090 in this run is looked up here; getFishConferenceError and
            // direct callers reach all four.
            case 400091:
                codeMsg = context.getString(R.string.tk_error_code_400091);
                break;
            case 400092:
                codeMsg = context.getString(R.string.tk_error_code_400092);
                break;
            case 400093:
                codeMsg = context.getString(R.string.tk_error_code_400093);
                break;
            // The 550xxx codes form six runs, one per hundreds group: 550301 to 550309, 550401 to
            // 550404, 550501 to 550504, 550601 to 550604, 550701 to 550705 and 550801 to 550804.
            case 550301:
                codeMsg = context.getString(R.string.tk_error_code_550301);
                break;
            case 550302:
                codeMsg = context.getString(R.string.tk_error_code_550302);
                break;
            case 550303:
                codeMsg = context.getString(R.string.tk_error_code_550303);
                break;
            case 550304:
                codeMsg = context.getString(R.string.tk_error_code_550304);
                break;
            case 550305:
                codeMsg = context.getString(R.string.tk_error_code_550305);
                break;
            case 550306:
                codeMsg = context.getString(R.string.tk_error_code_550306);
                break;
            case 550307:
                codeMsg = context.getString(R.string.tk_error_code_550307);
                break;
            case 550308:
                codeMsg = context.getString(R.string.tk_error_code_550308);
                break;
            case 550309:
                codeMsg = context.getString(R.string.tk_error_code_550309);
                break;
            case 550401:
                codeMsg = context.getString(R.string.tk_error_code_550401);
                break;
            case 550402:
                codeMsg = context.getString(R.string.tk_error_code_550402);
                break;
            case 550403:
                codeMsg = context.getString(R.string.tk_error_code_550403);
                break;
            case 550404:
                codeMsg = context.getString(R.string.tk_error_code_550404);
                break;
            case 550501:
                codeMsg = context.getString(R.string.tk_error_code_550501);
                break;
            case 550502:
                codeMsg = context.getString(R.string.tk_error_code_550502);
                break;
            case 550503:
                codeMsg = context.getString(R.string.tk_error_code_550503);
                break;
            case 550504:
                codeMsg = context.getString(R.string.tk_error_code_550504);
                break;
            case 550601:
                codeMsg = context.getString(R.string.tk_error_code_550601);
                break;
            case 550602:
                codeMsg = context.getString(R.string.tk_error_code_550602);
                break;
            case 550603:
                codeMsg = context.getString(R.string.tk_error_code_550603);
                break;
            case 550604:
                codeMsg = context.getString(R.string.tk_error_code_550604);
                break;
            case 550701:
                codeMsg = context.getString(R.string.tk_error_code_550701);
                break;
            case 550702:
                codeMsg = context.getString(R.string.tk_error_code_550702);
                break;
            case 550703:
                codeMsg = context.getString(R.string.tk_error_code_550703);
                break;
            case 550704:
                codeMsg = context.getString(R.string.tk_error_code_550704);
                break;
            case 550705:
                codeMsg = context.getString(R.string.tk_error_code_550705);
                break;
            case 550801:
                codeMsg = context.getString(R.string.tk_error_code_550801);
                break;
            case 550802:
                codeMsg = context.getString(R.string.tk_error_code_550802);
                break;
            case 550803:
                codeMsg = context.getString(R.string.tk_error_code_550803);
                break;
            case 550804:
                codeMsg = context.getString(R.string.tk_error_code_550804);
                break;
            // Run 601000 to 601010, eleven codes, followed by 601200 to 601205 and the single
            // entry 601300.
            case 601000:
                codeMsg = context.getString(R.string.tk_error_code_601000);
                break;
            case 601001:
                codeMsg = context.getString(R.string.tk_error_code_601001);
                break;
            case 601002:
                codeMsg = context.getString(R.string.tk_error_code_601002);
                break;
            case 601003:
                codeMsg = context.getString(R.string.tk_error_code_601003);
                break;
            case 601004:
                codeMsg = context.getString(R.string.tk_error_code_601004);
                break;
            case 601005:
                codeMsg = context.getString(R.string.tk_error_code_601005);
                break;
            case 601006:
                codeMsg = context.getString(R.string.tk_error_code_601006);
                break;
            case 601007:
                codeMsg = context.getString(R.string.tk_error_code_601007);
                break;
            case 601008:
                codeMsg = context.getString(R.string.tk_error_code_601008);
                break;
            case 601009:
                codeMsg = context.getString(R.string.tk_error_code_601009);
                break;
            case 601010:
                codeMsg = context.getString(R.string.tk_error_code_601010);
                break;
            case 601200:
                codeMsg = context.getString(R.string.tk_error_code_601200);
                break;
            case 601201:
                codeMsg = context.getString(R.string.tk_error_code_601201);
                break;
            case 601202:
                codeMsg = context.getString(R.string.tk_error_code_601202);
                break;
            case 601203:
                codeMsg = context.getString(R.string.tk_error_code_601203);
                break;
            case 601204:
                codeMsg = context.getString(R.string.tk_error_code_601204);
                break;
            case 601205:
                codeMsg = context.getString(R.string.tk_error_code_601205);
                break;
            case 601300:
                codeMsg = context.getString(R.string.tk_error_code_601300);
                break;
            // Last run, 601801 to 601817. Any code above 601817 matches no case and leaves the
            // empty default, as does 401006, which only getInviteError handles.
            case 601801:
                codeMsg = context.getString(R.string.tk_error_code_601801);
                break;
            case 601802:
                codeMsg = context.getString(R.string.tk_error_code_601802);
                break;
            case 601803:
                codeMsg = context.getString(R.string.tk_error_code_601803);
                break;
            case 601804:
                codeMsg = context.getString(R.string.tk_error_code_601804);
                break;
            case 601805:
                codeMsg = context.getString(R.string.tk_error_code_601805);
                break;
            case 601806:
                codeMsg = context.getString(R.string.tk_error_code_601806);
                break;
            case 601807:
                codeMsg = context.getString(R.string.tk_error_code_601807);
                break;
            case 601808:
                codeMsg = context.getString(R.string.tk_error_code_601808);
                break;
            case 601809:
                codeMsg = context.getString(R.string.tk_error_code_601809);
                break;
            case 601810:
                codeMsg = context.getString(R.string.tk_error_code_601810);
                break;
            case 601811:
                codeMsg = context.getString(R.string.tk_error_code_601811);
                break;
            case 601812:
                codeMsg = context.getString(R.string.tk_error_code_601812);
                break;
            case 601813:
                codeMsg = context.getString(R.string.tk_error_code_601813);
                break;
            case 601814:
                codeMsg = context.getString(R.string.tk_error_code_601814);
                break;
            case 601815:
                codeMsg = context.getString(R.string.tk_error_code_601815);
                break;
            case 601816:
                codeMsg = context.getString(R.string.tk_error_code_601816);
                break;
            case 601817:
                codeMsg = context.getString(R.string.tk_error_code_601817);
                break;
        }
        // Returns either the matched resource string or the empty default. This method formats no
        // arguments, so its result never embeds a name or the code.
        return codeMsg;
    }
}
