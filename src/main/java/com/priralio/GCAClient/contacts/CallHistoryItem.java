package com.priralio.GCAClient.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain package-visible holder for one call history row. idList starts empty and isChecked starts
 * false; every other field keeps its Java default until it is assigned.
 */
class CallHistoryItem {
    String sessionId;
    String date;
    long curDate;
    String headerText;  //day string based on date
    String duration;
    String userName;
    String userNumber;
    String calleeAccount;
    String countryCode;
    String countryNumber;
    int logType;
    int recentType;
    int icon;   // call history icon
    int groupType;
    int groupingCount; //grouping count
    boolean isDisplayHeader; //To display header
    int userId;
    List<Integer> idList = new ArrayList<Integer>();
    boolean isChecked = false;

}
