/*
 * Keeps a static, process-wide in-memory copy of an organisation tree read through SqliteUtil,
 * where each Depart is either a department or a user, and patches that copy as sync beans arrive.
 * A load (setData on Utilities.packageQueue, or setDataInMainThred on the caller's thread) clears
 * the tree caches, takes the root from queryFactory and walks the tree level by level into
 * childDepts, whose lists hold departments before users. The add, update and delete methods for
 * users and departments act only once getDataEnd is true; otherwise they request a load and post a
 * retry of themselves on the same queue. Users are also indexed by upper-cased header in
 * groupUsers and lightUsers and flattened into allUsers, and most changes end with a
 * HandlerManager.notifyAsync code. A separate list holds cloned recipients chosen for sending one
 * message to many users.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.sync.model.DeptSyncBean;
import com.ixbenex.cloudphone.sync.model.UserSyncBean;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageData {
    /**
     * Besides logging, this String object is the lock shared by setData, setPersonData and every
     * sync method, so loads and patches are serialised on it.
     */
    public static final String TAG = PackageData.class.getSimpleName();
    /**
     * 1 once a load has found a root; 0 at start, while a reload is pending and after
     * releaseCache.
     */
    private static int statusFlag = 0;
    /**
     * True only after the latest person load returned at least one row.
     */
    private static boolean loadPersonEnd = false;
    /**
     * Filled by the setPersonData task from SqliteUtil.queryLoaderUsers; emptied at the start of
     * each such task and by releaseCache.
     */
    public static volatile ArrayList<Depart> personUsres = new ArrayList<Depart>();
    /**
     * Root department from queryFactory, or null when the database has none; childDepts keyed by
     * its dept id holds the root's children.
     */
    public static volatile Depart nodeDept;
    /**
     * The groupUsers buckets concatenated in alphabet order; rebuilt by setAllUsers after each
     * bucket change.
     */
    public static volatile ArrayList<Depart> allUsers = new ArrayList<Depart>();
    /**
     * User id as a string mapped to the upper-cased header; isUserExits and the user update paths
     * rely on it to find which bucket holds a user.
     */
    private static volatile HashMap<String, String> lightUsers = new HashMap<String, String>();
    /**
     * Upper-cased header mapped to the users filed under it, kept ordered by
     * sDisplayNameComparator.
     */
    private static volatile HashMap<String, ArrayList<Depart>> groupUsers = new HashMap<String, ArrayList<Depart>>();
    /**
     * Dept id mapped to that department's children, departments first and users after them. Key 0
     * holds a one-element list with the root only after setDataInMainThred.
     */
    public static volatile SparseArray<ArrayList<Depart>> childDepts = new SparseArray<ArrayList<Depart>>();
    /**
     * Dept id mapped to its Depart; filled by addDeptToMemory and read to resolve parents and to
     * adjust user counts along node paths.
     */
    private static volatile SparseArray<Depart> allDeparts = new SparseArray<Depart>();
    /**
     * Users added before their department is in allDeparts; setUserToDept attaches those whose
     * dept id matches when that department arrives.
     */
    private static ArrayList<Depart> tempUsers = new ArrayList<Depart>();
    /**
     * Set when the class loads; setDataInMainThred logs the time elapsed since then.
     */
    private static long time = System.currentTimeMillis();
    /**
     * Bucket order for allUsers, with "#" last; a bucket whose key is not in this array never
     * reaches allUsers.
     */
    private static String alphabet[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * The load task posted by setData and not yet started; null otherwise.
     */
    private static Runnable runnable;
    /**
     * The last person-load task posted; it is not cleared after it runs.
     */
    private static Runnable personRunnable;

    /**
     * Deep clones of users picked as recipients of one message sent to many; matched later by
     * mobile number.
     */
    private static ArrayList<Depart> sMultiMessageSends =
            new ArrayList<Depart>();

    /**
     * Returns the live map itself, so changes the caller makes show up here.
     */
    public static HashMap<String, String> getLightUsers() {
        return lightUsers;
    }

    public static HashMap<String, ArrayList<Depart>> getGroupUsers() {
        return groupUsers;
    }

    public static SparseArray<Depart> getAllDeparts() {
        return allDeparts;
    }

    /**
     * Runs the full load on the caller's thread. Unlike setData it stores the root's name in
     * preferences, fills key 0 and orders root users by descending sortnumber. When queryFactory
     * returns null, key 0 still gets a list holding one null entry.
     */
    public static void setDataInMainThred(Context context) {
        Log.d(TAG, "setDataInMainThred");
        lightUsers.clear();
        childDepts.clear();
        groupUsers.clear();
        allDeparts.clear();
        allUsers.clear();
        // statusFlag is not reset before the query, so when no root is found a flag set by an
        // earlier load still selects the 800 notification below.
        nodeDept = SqliteUtil.queryFactory(context);
        ArrayList<Depart> depts = new ArrayList<Depart>();
        depts.add(nodeDept);
        childDepts.put(0, depts);
        if (nodeDept != null) {
            PreferencesManager.getInstance(context).putString("login_info","factory_name",nodeDept.getDepart_name());

            ArrayList<Depart> childs = new ArrayList<Depart>();
            ArrayList<Depart> clildDept = SqliteUtil.queryChildDept(context, nodeDept);
            if (clildDept.size() > 0) {
                childs.addAll(clildDept);
            }
            ArrayList<Depart> clildusers = SqliteUtil.queryUsers(context, nodeDept);
            if (clildusers.size() > 0) {
                // Root users are ordered by sortnumber, highest first, and placed after the root's
                // child departments.
                Collections.sort(clildusers, sDisplayNameDepartComparator);
                for(Depart p : clildusers){}
                childs.addAll(clildusers);
            }
            childDepts.put(nodeDept.getDept_id(), childs);
            // Fills childDepts for every department below the root, one tree level per recursive
            // call.
            setChildDepts(context, childs);
            sortGroupUsers();
            setAllUsers();
            Log.d(TAG, "初始化内存数据时间：time=" + (System.currentTimeMillis() - time));
            statusFlag = 1;
        }
        if (statusFlag == 1) {
            HandlerManager.getInstance().notifyAsync(800, null);
        } else {
            HandlerManager.getInstance().notifyAsync(801, null);
        }
    }

    /**
     * Runs the load on packageQueue. While a load posted earlier has not started yet, no second
     * one is posted; that pending load serves this call too, and statusFlag is reset so
     * getDataEnd stays false until it finishes. Unlike
     * setDataInMainThred, key 0 is not filled and root users are ordered by pinyin.
     */
    public static void setData(Context context) {
        synchronized (TAG) {
            if (runnable != null) {
                statusFlag = 0;
                return;
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the pending slot as soon as the task starts, so a setData call made
                    // during this load posts a fresh one instead of being absorbed.
                    synchronized (TAG) {
                        if (runnable == this) {
                            runnable = null;
                        }
                    }
                    // The caches are emptied before the queries, so readers on other threads see
                    // empty or partial structures until the rebuild ends; statusFlag is not reset
                    // here.
                    lightUsers.clear();
                    childDepts.clear();
                    groupUsers.clear();
                    allDeparts.clear();
                    allUsers.clear();
                    nodeDept = SqliteUtil.queryFactory(context);
                    if (nodeDept != null) {
                        ArrayList<Depart> childs = new ArrayList<Depart>();
                        ArrayList<Depart> clildDept = SqliteUtil.queryChildDept(context, nodeDept);
                        if (clildDept.size() > 0) {
                            childs.addAll(clildDept);
                        }
                        ArrayList<Depart> clildusers = SqliteUtil.queryUsers(context, nodeDept);
                        if (clildusers.size() > 0) {
                            Collections.sort(clildusers, sDisplayNameComparator);
                            childs.addAll(clildusers);
                        }
                        childDepts.put(nodeDept.getDept_id(), childs);
                        setChildDepts(context, childs);
                        sortGroupUsers();
                        setAllUsers();
                        statusFlag = 1;
                    }
                    if (statusFlag == 1) {
                        HandlerManager.getInstance().notifyAsync(800, null);
                    } else {
                        HandlerManager.getInstance().notifyAsync(801, null);
                    }
                }
            };
            Utilities.packageQueue.postRunnable(runnable);
        }
    }

    /**
     * Orders users by pinyin: names whose first character is not an ASCII letter come before those
     * that start with one, and names on the same side follow the default-locale Collator. For
     * "#abc" and "zhang", only "zhang" starts with a letter, so compare("zhang", "#abc") returns 1
     * and "#abc" sorts first. An empty pinyin makes charAt(0) throw.
     */
    private static final Comparator<Depart> sDisplayNameComparator =
            new Comparator<Depart>() {
                private final Collator collator = Collator.getInstance();

                public int compare(Depart dept1, Depart dept2) {
                    String name1 = dept1.getUser_pinyin();
                    String name2 = dept2.getUser_pinyin();
                    if (((name1.charAt(0) >= 'A' && name1.charAt(0) <= 'Z') || (name1.charAt(0) >= 'a' && name1.charAt(0) <= 'z'))
                            && !((name2.charAt(0) >= 'A' && name2.charAt(0) <= 'Z') || (name2.charAt(0) >= 'a' && name2.charAt(0) <= 'z'))) {
                        return 1;
                    } else if (((name2.charAt(0) >= 'A' && name2.charAt(0) <= 'Z') || (name2.charAt(0) >= 'a' && name2.charAt(0) <= 'z'))
                            && !((name1.charAt(0) >= 'A' && name1.charAt(0) <= 'Z') || (name1.charAt(0) >= 'a' && name1.charAt(0) <= 'z'))) {
                        return -1;
                    }
                    return collator.compare(name1, name2);
                }
            };

    /**
     * Re-sorts every header bucket by pinyin in place.
     */
    private static void sortGroupUsers() {
        Iterator<Map.Entry<String, ArrayList<Depart>>> iterator = groupUsers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<Depart>> entries = iterator.next();
            ArrayList<Depart> users = entries.getValue();
            Collections.sort(users, sDisplayNameComparator);
            int i = 0;
            for (Depart u : users) {
                i++;
            }
        }
    }

    /**
     * Clears allUsers and appends buckets in alphabet order; bucket "B" follows "A", and a bucket
     * keyed "1" is left out.
     */
    private static void setAllUsers() {
        allUsers.clear();
        for (int i = 0; i < alphabet.length; i++) {
            if (groupUsers.containsKey(alphabet[i])) {
                ArrayList<Depart> users = groupUsers.get(alphabet[i]);
                if (users != null && users.size() > 0) {
                    allUsers.addAll(users);
                }
            }
        }
    }

    /**
     * True from a load that found a root until releaseCache or a setData call that finds a load
     * already pending.
     */
    public static boolean getDataEnd() {
        return statusFlag == 1;
    }

    public static boolean getPersonDataEnd() {
        return loadPersonEnd;
    }

    /**
     * Asks the queue to cancel the previously posted person task, then posts a new one;
     * loadPersonEnd reads false until the new task ends. The task posts 802 when rows came back
     * and 803 otherwise.
     */
    public static void setPersonData(final Context ctx) {
        synchronized (TAG) {
            if (personRunnable != null) {
                Utilities.packageQueue.cancelRunnable(personRunnable);
                personRunnable = null;
                loadPersonEnd = false;
            }
            personRunnable = new Runnable() {
                @Override
                public void run() {
                    personUsres.clear();
                    personUsres.addAll(SqliteUtil.queryLoaderUsers(ctx));
                    if (personUsres.size() > 0) {
                        loadPersonEnd = true;
                        HandlerManager.getInstance().notifyAsync(802, null);
                    } else {
                        loadPersonEnd = false;
                        HandlerManager.getInstance().notifyAsync(803, null);
                    }
                }
            };
            Utilities.packageQueue.postRunnable(personRunnable);
        }
    }

    /**
     * Walks the tree breadth-first from the given list: for each department in it, queries its
     * child departments and users, stores them under its dept id (users ordered by descending
     * sortnumber), and gathers all child departments of this level for one recursive call. Users
     * in the list are skipped. Example: [A, B, u1] queries A and B; if only A has children A1 and
     * A2, the next call handles [A1, A2]. Each department visited gets an entry, empty or not.
     */
    private static void setChildDepts(Context context, ArrayList<Depart> depts) {
        ArrayList<Depart> copy = new ArrayList<Depart>();
        copy.addAll(depts);
        ArrayList<Depart> nextDepts = new ArrayList<Depart>();
        for (int i = 0; i < copy.size(); i++) {
            Depart child = copy.get(i);
            if (child.isDepart()) {
                ArrayList<Depart> childs = new ArrayList<Depart>();
                ArrayList<Depart> clildDept = SqliteUtil.queryChildDept(context, child);
                if (clildDept.size() > 0) {
                    childs.addAll(clildDept);
                    nextDepts.addAll(clildDept);
                }
                ArrayList<Depart> clildusers = SqliteUtil.queryUsers(context, child);
                if (clildusers.size() > 0) {
                    Collections.sort(clildusers, sDisplayNameDepartComparator);
                    childs.addAll(clildusers);
                }
                childDepts.put(child.getDept_id(), childs);
            }
        }
        if (nextDepts.size() > 0) {
            setChildDepts(context, nextDepts);
        }
    }
    /**
     * Orders by sortnumber, highest first: 5 comes before 2 because 2 - 5 is negative. The
     * collator is not consulted.
     */
    private static final Comparator<Depart> sDisplayNameDepartComparator =
            new Comparator<Depart>() {
                private final Collator collator = Collator.getInstance();

                public int compare(Depart dept1, Depart dept2) {
                    int sortnumber1 = dept1.getSortnumber();
                    int sortnumber2 = dept2.getSortnumber();
                    return sortnumber2 - sortnumber1;
                }
            };

    /**
     * Clears check state on every node in childDepts: departments also get a check count of 0, and
     * users are cleared except entries whose mobile equals the stored login account, which keep
     * their flags.
     */
    public static void restCheckedUsers(Context context) {
        String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        for (int i = 0; i < childDepts.size(); i++) {
            ArrayList<Depart> dpts = childDepts.valueAt(i);
            for (Depart dpt : dpts) {
                if (dpt.isDepart()) {
                    dpt.setCheckCount(0);
                    dpt.setChecked(false);
                    dpt.setSelect(false);
                } else {
                    if (!TextUtils.equals(dpt.getUser_mobile(), login_account)) {
                        dpt.setChecked(false);
                        dpt.setSelect(false);
                    }
                }
            }
        }
    }

    /**
     * Collects the loaded users whose mobile is in the list by walking the tree from the root's
     * children. When no load has finished it starts one, posts a retry, and this call returns an
     * empty list.
     */
    public static ArrayList<Depart> queryCacheByMobile(final Context context,final ArrayList<String> arrayList){
        ArrayList<Depart> data = new ArrayList<Depart>();
        if (!PackageData.getDataEnd()) {
            PackageData.setData(context);
            Utilities.packageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    queryCacheByMobile(context, arrayList);
                }
            });
        } else {
            getUser(PackageData.childDepts.get(PackageData.nodeDept.getDept_id()),arrayList,data);
        }
        return data;
    }

    /**
     * Returns a subList view from the first user to the end, so sorting the view reorders the
     * users inside the backing list. For [D1, D2, u1, u2] the view is u1..u2; with no user the
     * index stays 0 and the whole list is returned; an empty list gives null.
     */
    private static List<Depart> getChildUsers(ArrayList<Depart> departs){
        if(departs.size()>0){
            int index = 0;
            for(int i = 0 ;i<departs.size();i++){
                Depart dept = departs.get(i);
                if(!dept.isDepart()){
                    index = i;
                    break;
                }

            }
            return departs.subList(index,departs.size());
        }
        return null;
    }

    /**
     * Depth-first walk that adds each user once per matching mobile in arrayList, so a mobile
     * listed twice adds the user twice. Each department reached must have a childDepts entry,
     * which setChildDepts provides for the departments it visits.
     */
    private static void getUser(ArrayList<Depart> departs,ArrayList<String> arrayList,ArrayList<Depart> data){
        for(Depart dept: departs){
            if(dept.isDepart()){
                getUser(childDepts.get(dept.getDept_id()),arrayList,data);
            }else{
                for(int i = 0;i<arrayList.size();i++){
                    String mobile = arrayList.get(i);
                    if(mobile.equals(dept.getUser_mobile())){
                        data.add(dept);
                    }
                }
            }
        }
    }
    /**
     * Returns the live list; callers change it through the add and remove methods below.
     */
    public static ArrayList<Depart> getMultiMessageSends() {
        return sMultiMessageSends;
    }

    // 消息多发-将选中者添加到数组中
    public static void addMuiltMessageSendChild(Depart depart, Context context) {
        // A department contributes, at any depth, every user not already marked selected and not
        // the logged-in account; a single user is added as given, without those checks. Nothing
        // checks for duplicates, so adding the same pick twice stores two clones.
        if (depart.isDepart()) {
            ArrayList<Depart> children = childDepts.get(depart.getDept_id());
            if (children != null) {
                for (Depart dpt : children) {
                    if (dpt.isDepart()) {
                        PackageData.addMuiltMessageSendChild(
                                dpt, context);// 子部门下的子部门
                    } else {
                        if (!dpt.isSelect()) {
                            String login_account = PreferencesManager.getInstance(context)
                                    .getLoginInfo("login_account", "");
                            if (!TextUtils.equals(dpt.getUser_mobile(), login_account)) {
                                sMultiMessageSends.add((Depart) dpt.deepClone());// 子部门下的人员
                            }
                        }
                    }
                }
            }
        } else {
            sMultiMessageSends.add((Depart) depart.deepClone());
        }
    }

    // 消息多发-将选中者从数组中移除
    public static void removeMuiltMessageSendChild(Context ctx, Depart depart) {
        // Entries are matched by mobile and only the first match is removed. For a department every
        // user beneath it, at any depth, is matched.
        if (!depart.isDepart()) {
            for (int i = 0; i < sMultiMessageSends.size(); i++) {
                Depart dd = sMultiMessageSends.get(i);
                if (TextUtils.equals(depart.getUser_mobile(), dd.getUser_mobile())) {
                    sMultiMessageSends.remove(i);
                    return;
                }
            }
        } else {
            ArrayList<Depart> children = childDepts.get(depart.getDept_id());
            if (children != null) {
                for (Depart dpt : children) {
                    if (dpt.isDepart()) {
                        removeMuiltMessageSendChild(ctx, dpt);
                        continue;
                    }
                    // Each user removes at most one entry, so a mobile that was added twice needs
                    // two removals.
                    for (int i = 0; i < sMultiMessageSends.size(); i++) {
                        Depart dd = sMultiMessageSends.get(i);
                        if (TextUtils.equals(dpt.getUser_mobile(), dd.getUser_mobile())) {
                            sMultiMessageSends.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Empties the recipient list and resets check state across the whole tree.
     */
    public static void removeAllMuiltMessageSendChild(Context ctx) {
        sMultiMessageSends.clear();
        restCheckedUsers(ctx);
    }

    /**
     * Searches only the direct children of deptId; null means the department is unknown or the
     * user is not directly in it, which updateUser reads as a department change.
     */
    private static Depart getDeptByUserId(int userId, int deptId) {
        ArrayList<Depart> departs = childDepts.get(deptId);
        if (departs != null) {
            for (int i = 0; i < departs.size(); i++) {
                Depart dept = departs.get(i);
                if (dept.getUser_id() == userId) {
                    return dept;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    // node ids look like "@id#@id#..."; returns the ids along the path
    private static String[] getParentId(String deptNode) {
        String[] parentId;
        String node = deptNode.replace("@", "");
        parentId = node.split("#");
        return parentId;
    }

    /**
     * Only users with state 1 are indexed: the id-to-header entry is recorded, the user joins the
     * bucket for the upper-cased header (created when absent), the bucket is re-sorted by pinyin
     * and allUsers is rebuilt. The header must be non-null.
     */
    private static void addUserToMemory(Depart dept) {
        if (dept.getUser_state() == 1) {// 启用状态
            lightUsers.put(String.valueOf(dept.getUser_id()), dept.getUser_header().toUpperCase());
            if (groupUsers.containsKey(dept.getUser_header().toUpperCase())) {
                ArrayList<Depart> users = groupUsers.get(dept.getUser_header().toUpperCase());
                if (users != null) {
                    users.add(dept);
                    Collections.sort(users, sDisplayNameComparator);
                } else {
                    ArrayList<Depart> newUsers = new ArrayList<Depart>();
                    groupUsers.put(dept.getUser_header().toUpperCase(), newUsers);
                }
            } else {
                ArrayList<Depart> users = new ArrayList<Depart>();
                users.add(dept);
                groupUsers.put(dept.getUser_header().toUpperCase(), users);
            }
            setAllUsers();
            Log.d(TAG, "addUserToMemory--name=" + dept.getUser_name());
        }

    }

    /**
     * The user id must already be in lightUsers. When the stored header equals the new one, the
     * matching bucket entry receives the new values in place; otherwise the entry is taken out of
     * the old bucket, given the new values and put into the new one. The existing object is kept
     * rather than replaced, so other lists holding that same object see the new values.
     */
    private static void updateUserInMemory(Context contxt, Depart dept) {
        String oldHeader = lightUsers.get(String.valueOf(dept.getUser_id()));
        if (TextUtils.equals(oldHeader, dept.getUser_header())) {
            ArrayList<Depart> users = groupUsers.get(dept.getUser_header().toUpperCase());
            if (users == null) {
                users = new ArrayList<Depart>();
            }
            if (users.size() > 0) {
                for (Depart userDept : users) {
                    if (userDept.getUser_id() == dept.getUser_id()) {
                        copyValuesToDepart(userDept,dept);
                        Log.d(TAG, "updateMemory--name=" + dept.getUser_name() + "===id is " + dept.getUser_id());
                        break;
                    }
                }
            } else {
                groupUsers.put(dept.getUser_header().toUpperCase(), users);
            }
            // Re-sorts because the copied values may include a new pinyin.
            Collections.sort(users, sDisplayNameComparator);
        } else {// group发生变化
            Log.d(TAG, "updateMemory-- 删除原来分组下的人");
            ArrayList<Depart> oldUsers = groupUsers.get(oldHeader.toUpperCase());
            if (oldUsers == null) {
                oldUsers = new ArrayList<Depart>();
            }
            Depart oldUser = null;
            if (oldUsers.size() > 0) {
                for (Depart oldDept : oldUsers) {
                    if (oldDept.getUser_id() == dept.getUser_id()) {
                        oldUser = oldDept;
                        // Removing inside the for-each is followed at once by break, which keeps
                        // the iterator from throwing ConcurrentModificationException.
                        oldUsers.remove(oldDept);
                        Log.d(TAG, "删除的人--name=" + oldDept.getUser_name() + "===id is " + oldDept.getUser_id());
                        break;
                    }
                }
            }
            ArrayList<Depart> newUsers = groupUsers.get(dept.getUser_header().toUpperCase());
            if (newUsers == null) {
                newUsers = new ArrayList<Depart>();
            }
            if (oldUser != null) {
                oldUser = copyValuesToDepart(oldUser,dept);
                newUsers.add(oldUser);
            }
            groupUsers.put(dept.getUser_header().toUpperCase(), newUsers);
            Collections.sort(newUsers, sDisplayNameComparator);
        }
        // Records the header the user is now filed under and rebuilds allUsers from the buckets.
        lightUsers.put(String.valueOf(dept.getUser_id()), dept.getUser_header().toUpperCase());
        setAllUsers();
        // Re-orders the users of the user's department by descending sortnumber, since the copied
        // values may include a new sortnumber.
        ArrayList<Depart> childs = childDepts.get(dept.getDept_id());
        if (childs != null) {
            List<Depart> users = getChildUsers(childs);
            if(users!=null){
                Collections.sort(users, sDisplayNameDepartComparator);
            }
        }

    }

    /**
     * Copies the listed fields from the second argument into the first and returns the first; user
     * id, parent and check flags of the first are kept. A null sortnumber becomes 0.
     */
    private static Depart copyValuesToDepart(Depart changeDepart,Depart oldDepart){
        changeDepart.setEmail(oldDepart.getEmail());
        changeDepart.setUser_mobile(oldDepart.getUser_mobile());
        changeDepart.setUser_name(oldDepart.getUser_name());
        changeDepart.setNode_id(oldDepart.getNode_id());
        changeDepart.setDept_id(oldDepart.getDept_id());
        changeDepart.setUser_sex(oldDepart.getUser_sex());
        changeDepart.setUser_pinyin(oldDepart.getUser_pinyin());
        changeDepart.setUser_header(oldDepart.getUser_header());
        changeDepart.setUser_photourl(oldDepart.getUser_photourl());
        changeDepart.setUser_duty(oldDepart.getUser_duty());
        changeDepart.setEmail(oldDepart.getEmail());
        changeDepart.setUser_address(oldDepart.getUser_address());
        changeDepart.setUser_localPath(oldDepart.getUser_localPath());
        changeDepart.setExt_ext_num(oldDepart.getExt_ext_num());
        changeDepart.setExt_direct_num(oldDepart.getExt_direct_num());
        changeDepart.setUser_voip(oldDepart.getUser_voip());
        changeDepart.setUser_state(oldDepart.getUser_state());
        changeDepart.setDepart_name(oldDepart.getDepart_name());
        changeDepart.setUser_isvnet(oldDepart.getUser_isvnet());
        changeDepart.setUser_sex(oldDepart.getUser_sex());
        changeDepart.setTel_office_num(oldDepart.getTel_office_num());
        changeDepart.setSpecials(oldDepart.getSpecials());
        changeDepart.setSortnumber(oldDepart.getSortnumber() == null ? 0 : oldDepart.getSortnumber());
        changeDepart.setUser_voip(oldDepart.getUser_voip());
        return changeDepart;
    }

    /**
     * Removes the id from lightUsers and the first entry with that id from the bucket of the given
     * object's header; allUsers is rebuilt only when that bucket exists.
     */
    private static void deleteUserInMemory(Depart dept) {
        if (lightUsers.containsKey(String.valueOf(dept.getUser_id()))) {
            lightUsers.remove(String.valueOf(dept.getUser_id()));
        }
        ArrayList<Depart> users = groupUsers.get(dept.getUser_header().toUpperCase());
        if (users != null) {
            for (Depart user : users) {
                if (user.getUser_id() == dept.getUser_id()) {
                    // break follows the removal at once so the for-each iterator is not used after
                    // the list changed.
                    users.remove(user);
                    Log.d(TAG, "deleteMemory--name=" + dept.getUser_name());
                    break;
                }
            }
            setAllUsers();
        }
    }

    /**
     * Holds both the class lock and TAG. Before a load has finished, it requests one and posts a
     * retry that is dropped if the load still found no root. Afterwards, a user not found directly
     * in the bean's department is treated as moved; one found there is either removed, when the
     * bean's state is 2, or refreshed.
     */
    public synchronized static void updateUser(final Context context, final UserSyncBean item) {
        Log.d(TAG, "UpdateUser---name=" + item.getName() + "---header=" + item.getHeader() + "---user.state=" + item.getState());
        synchronized (TAG) {
            if (!getDataEnd()) {
                setData(context);
                Utilities.packageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getDataEnd()) {
                            updateUser(context, item);
                        }
                    }
                });
            } else {
                Depart old = getDeptByUserId(item.getId(), Integer.parseInt(item.getDeptid()));
                if (old == null) {
                    Log.d(TAG, "调整部门  name = "+item.getName());
                    // The user must already be indexed: a missing header entry makes toUpperCase
                    // throw, and a missing bucket returns without notification.
                    String header = lightUsers.get(String.valueOf(item.getId()));
                    Log.d(TAG, "updateUser---header=" + header);
                    ArrayList<Depart> users = groupUsers.get(header.toUpperCase());
                    Depart oldDpt = null;
                    if (users != null) {
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getUser_id() == item.getId()) {
                                oldDpt = users.get(i);
                                Log.d(TAG, "updateUser---oldUser=" + oldDpt.getUser_id() + "----olddeptName=" + oldDpt.getParent().getDepart_name());
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                    boolean removeOldDept = false;
                    if (oldDpt != null) {
                        ArrayList<Depart> childList = childDepts.get(oldDpt.getDept_id());
                        // The user is looked up in its old department by id; if it is not there,
                        // the method returns without changing anything else.
                        for (int j = 0; j < childList.size(); j++) {
                            Depart dpt = childList.get(j);
                            if (!dpt.isDepart()) {
                                if (dpt.getUser_id() == item.getId()) {
                                    childList.remove(j);
                                    removeOldDept = true;
                                    break;
                                }
                            }
                        }
                        if (!removeOldDept) {
                            Log.d(TAG, " 将当前人从内存中以前所属的部门中移除---找不到所属部门error");
                            return;
                        }
                        // Decrements the user counts of each department on the old node path
                        // before the user is rebuilt from the bean.
                        setParentDelete(oldDpt.getNode_id());
                        oldDpt = convertUserSyncBeanToDepart(context, item);
                        ArrayList<Depart> childs = childDepts.get(Integer.parseInt(item.getDeptid()));
                        if(childs==null){
                            childs = new ArrayList<Depart>();
                        }
                        childs.add(oldDpt);
                        // The new department's users are ordered by pinyin here, while a load
                        // orders them by sortnumber.
                        List<Depart> childUsers = getChildUsers(childs);
                        if(childUsers!=null){
                            Collections.sort(childUsers, sDisplayNameComparator);
                        }
                        // Scans every child list for the department entry with the new dept id to
                        // set the parent and name, add counts along the new node path and refresh
                        // the header buckets. If that department appears in no child list, the
                        // buckets are left unchanged.
                        for (int i = 0; i < childDepts.size(); i++) {
                            ArrayList<Depart> list = childDepts.valueAt(i);
                            for (Depart pp : list) {
                                if (pp.isDepart()) {
                                    if (pp.getDept_id() == oldDpt.getDept_id()) {
                                        oldDpt.setParent(pp);
                                        oldDpt.setDepart_name(pp.getDepart_name());
                                        setParentAddCount(item.getDeptnode());
                                        updateUserInMemory(context, oldDpt);
                                        break;
                                    }
                                }
                                if (oldDpt.getParent() != null) {
                                    break;
                                }
                            }
                        }

                    }
                } else {
                    // 未调整部门
                    Depart changeUser = convertUserSyncBeanToDepart(context, item);
                    // State 2 removes the user from its department, its node-path counts and the
                    // header buckets; other states refresh the buckets and take the department
                    // name from allDeparts when it is known there.
                    if (Integer.parseInt(item.getState()) == 2) {
                        ArrayList<Depart> deleDeparts = childDepts.get(old.getDept_id());
                        if (deleDeparts == null) {
                            return;
                        }
                        for (int j = 0; j < deleDeparts.size(); j++) {
                            Depart deptt = deleDeparts.get(j);
                            if (!deptt.isDepart()) {
                                if (old.getUser_id() == deptt.getUser_id()) {
                                    deleDeparts.remove(j);
                                    setParentDelete(old.getNode_id());
                                    deleteUserInMemory(changeUser);
                                    break;
                                }
                            }
                        }
                    } else {
                        Depart parent = allDeparts.get(changeUser.getDept_id());
                        if(parent!=null){
                            changeUser.setDepart_name(parent.getDepart_name());
                        }
                        updateUserInMemory(context, changeUser);
                    }
                }

                // Posted after every completed update; the early returns above skip it.
                HandlerManager.getInstance().notifyAsync(804, null);
            }
        }
    }

    /**
     * A user deleted by the sync leaves memory as one whose state became 2 leaves it in updateUser:
     * its department, the counts along its node path and the header buckets.
     */
    public synchronized static void deleteUser(long userId) {
        synchronized (TAG) {
            String header = lightUsers.get(String.valueOf(userId));
            // The stored header is already upper-cased, so it is used as the bucket key directly.
            ArrayList<Depart> users = header == null ? null : groupUsers.get(header);
            if (users != null) {
                for (Depart old : users) {
                    if (old.getUser_id() == userId) {
                        ArrayList<Depart> deleDeparts = childDepts.get(old.getDept_id());
                        // Counts along the node path drop only when the entry was actually in its
                        // department's list.
                        if (deleDeparts != null && deleDeparts.remove(old)) {
                            setParentDelete(old.getNode_id());
                        }
                        // deleteUserInMemory removes from the same bucket this loop walks, so
                        // break must follow before the iterator continues.
                        deleteUserInMemory(old);
                        HandlerManager.getInstance().notifyAsync(804, null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Defers like updateUser until a load has finished. Only beans with state 1 are added; one
     * whose id is already indexed goes to updateUser instead. A user whose department is not in
     * allDeparts is parked in tempUsers and still joins the department's child list when that list
     * exists.
     */
    public synchronized static void addUser(final Context context, final UserSyncBean item) {
        Log.d(TAG, "AddUser---name=" + item.getName() + "---item.state=" + item.getState());
        synchronized (TAG) {
            if (!getDataEnd()) {
                setData(context);
                Utilities.packageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getDataEnd()) {
                            addUser(context, item);
                        }
                    }
                });
            } else {
                if (Integer.parseInt(item.getState()) == 1) {
                    if (isUserExits(item)) {// 用户已存在
                        Log.d(TAG, "addUser----user exits---" + item.getName() + "---user'id=" + item.getId());
                        updateUser(context, item);
                        return;
                    }
                    Depart user = convertUserSyncBeanToDepart(context, item);
                    String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
                    if (user.getUser_mobile().equals(login_account)) {
                        user.setChecked(true);
                    }
                    user.setDepart(false);
                    Depart dept = allDeparts.get(Integer.parseInt(item.getDeptid()));
                    if (dept != null) {
                        // Adds one to the user count of every known department on the user's node
                        // path, e.g. "@1#@5#" raises departments 1 and 5.
                        setParentAddCount(user.getNode_id());
                        user.setParent(dept);
                        user.setDepart_name(dept.getDepart_name());
                    } else {
                        Log.d(TAG, "AddUser---所属部门不存在---dept_id=" + item.getDeptid());
                        tempUsers.add(user);
                        if(tempUsers.size()>1){
                            Collections.sort(tempUsers,sDisplayNameComparator);
                        }
                    }
                    ArrayList<Depart> childs = childDepts.get(Integer.parseInt(item.getDeptid()));
                    Log.d(TAG + "AddUser", "item.getDeptid()=" + item.getDeptid() + "---name=" + item.getName() + "---childs is null=" + (childs == null ? true : false));
                    if (childs != null) {
                        childs.add(user);
                        // Re-orders only the user part of the list by pinyin, so the new user
                        // lands among the users and child departments keep their place.
                        List<Depart> users = getChildUsers(childs);
                        if(users!=null&&users.size()>0){
                            Collections.sort(users, sDisplayNameComparator);
                        }
                    }
                    addUserToMemory(user);
                }
                // Posted for every bean once loaded, including those with a state other than 1,
                // which change nothing.
                HandlerManager.getInstance().notifyAsync(804, null);
            }
        }
    }

    /**
     * A user counts as existing only if it has a lightUsers entry, which addUserToMemory writes
     * only for state 1.
     */
    private static boolean isUserExits(UserSyncBean user) {
        if (lightUsers.containsKey(String.valueOf(user.getId()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Node ids missing from allDeparts are skipped; a path element that is not a number makes
     * parseInt throw.
     */
    private static void setParentAddCount(String node) {
        Log.d(TAG, "setParentAddCount--nodeId=" + node);
        String[] nodeParentId = getParentId(node);
        for (int i = 0; i < nodeParentId.length; i++) {
            Depart parent = allDeparts.get(Integer.parseInt(nodeParentId[i]));
            if (parent != null) {
                parent.setUserCount(parent.getUserCount() + 1);
            }
        }
    }

    /**
     * Mirror of setParentAddCount: subtracts one from each known department on the path, with no
     * floor at zero.
     */
    private static void setParentDelete(String node) {
        String[] nodeParentId = getParentId(node);
        if (nodeParentId != null) {
            for (int i = 0; i < nodeParentId.length; i++) {
                Depart dept = allDeparts.get(Integer.parseInt(nodeParentId[i]));
                if (dept != null) {
                    dept.setUserCount(dept.getUserCount() - 1);
                }
            }
        }
    }

    /**
     * Registers the department and inserts it into its parent's children after the leading
     * departments and before the first user: for [D1, D2, u1] the index is 2, giving [D1, D2, new,
     * u1]. If the parent has no child list, only allDeparts gets the department.
     */
    private static void addDeptToMemory(Depart dept) {
        allDeparts.put(dept.getDept_id(), dept);
        ArrayList<Depart> departs = childDepts.get(dept.getDept_parent_id());
        int indext = 0;
        if (departs != null) {
            for (int i = 0; i < departs.size(); i++) {
                Depart deptt = departs.get(i);
                if (!deptt.isDepart()) {
                    break;
                } else {
                    indext++;
                }
            }
            departs.add(indext, dept);
        } else {
            Log.d(TAG, "AddDept---Parent.childs is null");
        }
    }

    /**
     * deptId must be in allDeparts or the first lookup throws. Removes the department from its
     * parent's list, allDeparts and childDepts; departments and users below it keep their own
     * entries and buckets. Returns the id it was given.
     */
    private static int deleteDeptInMemory(int deptId) {
        Depart dept = allDeparts.get(deptId);
        ArrayList<Depart> departs = childDepts.get(dept.getDept_parent_id());
        if (departs != null) {
            for (Depart deptt : departs) {
                if (deptt.isDepart()) {
                    if (deptt.getDept_id() == deptId) {
                        departs.remove(deptt);
                        break;
                    }
                }
            }
        }
        allDeparts.remove(dept.getDept_id());
        childDepts.remove(dept.getDept_id());
        return deptId;
    }

    /**
     * The department must be in allDeparts. It is renamed and given the new sortnumber (empty
     * means 0). A department with parent id 0 instead stores its name as the factory name.
     * Otherwise the parent's children are rebuilt into a new list, departments then users, each
     * ordered by descending sortnumber, and that new list replaces the old one in childDepts, so
     * callers holding the old list keep the old order.
     */
    private static void updateDeptInMemory(Context context, DeptSyncBean item) {
        Depart dept = allDeparts.get(item.getId());
        dept.setDepart_name(item.getName());
        dept.setSortnumber(TextUtils.isEmpty(item.getSortnumber()) ? 0 : Integer.parseInt(item.getSortnumber()));
        if (dept.getDept_parent_id() == 0) {
            PreferencesManager.getInstance(context).putString("login_info", "factory_name", item.getName());
        } else {
            ArrayList<Depart> childusers = childDepts.get(dept.getDept_parent_id());
            ArrayList<Depart> childsall = new ArrayList<Depart>();
            ArrayList<Depart> childsdepts = new ArrayList<Depart>();
            ArrayList<Depart> childsuser = new ArrayList<Depart>();
            for(int i = 0 ; i<childusers.size();i++){
                Depart child = childusers.get(i);
                if (child.isDepart()) {
                    childsdepts.add(child);
                } else {
                    childsuser.add(child);
                }
            }
            Collections.sort(childsdepts, sDisplayNameDepartComparator);
            for(int i = 0 ;i<childsdepts.size();i++){
                Depart depart = childsdepts.get(i);
            }
            childsall.addAll(childsdepts);
            Collections.sort(childsuser,sDisplayNameDepartComparator);
            childsall.addAll(childsuser);
            childDepts.put(dept.getDept_parent_id(), childsall);
        }
        // Renames the department name carried by the department's direct users.
        updateUserDeptName(item.getId(),item.getName());
    }

    private static void updateUserDeptName(int deptId,String deptName){
        ArrayList<Depart> childs = childDepts.get(deptId);
        if(childs!=null){
            for(int i = 0; i<childs.size();i++){
                if(!childs.get(i).isDepart()){
                    childs.get(i).setDepart_name(deptName);
                }
            }
        }
    }

    /**
     * Defers like the user methods; once loaded it updates the department and posts 805 with its
     * id.
     */
    public static void updateDept(final Context context, final DeptSyncBean item) {
        synchronized (TAG) {
            if (!getDataEnd()) {
                setData(context);
                Utilities.packageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getDataEnd()) {
                            updateDept(context, item);
                        }
                    }
                });
            } else {
                updateDeptInMemory(context, item);
                HandlerManager.getInstance().notifyAsync(805, item.getId());
            }
        }
    }

    /**
     * A dept id already in allDeparts is routed to updateDept, which takes TAG again; the monitor
     * is reentrant, so this does not block. Otherwise a new department is built from the bean,
     * with empty company or superior ids becoming 0 and its user count read from the database,
     * then linked to its parent when that is known.
     */
    public synchronized static void addDept(final Context context, final DeptSyncBean item) {
        synchronized (TAG) {
            if (!getDataEnd()) {
                setData(context);
                Utilities.packageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getDataEnd()) {
                            addDept(context, item);
                        }
                    }
                });
            } else {
                if (allDeparts.get(item.getId()) != null) {
                    updateDept(context, item);
                } else {
                    Depart itemDepart = new Depart();
                    itemDepart.setFactory_id((!TextUtils.isEmpty(item.getCompanyid())) ? Integer
                            .parseInt(item.getCompanyid()) : 0);
                    itemDepart.setDept_id(item.getId());
                    itemDepart.setDepart_name(item.getName());
                    itemDepart.setDept_parent_id((!TextUtils.isEmpty(item.getSuperiorid())) ? Integer
                            .parseInt(item.getSuperiorid()) : 0);
                    itemDepart.setNode_id(item.getDeptnode());
                    itemDepart.setDepart(true);
                    itemDepart.setUserCount(SqliteUtil.getUserCount(context, itemDepart.getDept_id()));
                    Depart parent = allDeparts.get(itemDepart.getDept_parent_id());
                    if (parent != null) {
                        itemDepart.setParent(parent);
                    } else {
                        Log.d(TAG, "AddDept---parent is null");
                    }
                    addDeptToMemory(itemDepart);
                    // Attaches any parked users of this department and guarantees it a childDepts
                    // entry.
                    setUserToDept(itemDepart);
                    HandlerManager.getInstance().notifyAsync(805, null);
                }
            }
        }
    }

    /**
     * When users are parked, the parked users with this dept id get their parent, name and
     * node-path counts, and the resulting list, empty or not, replaces whatever childDepts held
     * for this id. With nothing parked, an empty list is stored only when none exists.
     */
    private static void setUserToDept(Depart dept) {
        if (tempUsers.size() > 0) {
            ArrayList<Depart> childs = new ArrayList<Depart>();
            for (Depart user : tempUsers) {
                if (user.getDept_id() == dept.getDept_id()) {
                    user.setParent(dept);
                    user.setDepart_name(dept.getDepart_name());
                    childs.add(user);
                    setParentAddCount(user.getNode_id());
                }
            }
            childDepts.put(dept.getDept_id(), childs);
        } else {
            ArrayList<Depart> users = childDepts.get(dept.getDept_id());
            if (users == null) {
                childDepts.put(dept.getDept_id(), new ArrayList<Depart>());
            }
        }
    }

    /**
     * Defers like the other sync methods; once loaded it removes the department and posts 805 with
     * the id returned by deleteDeptInMemory.
     */
    public static void deleteDept(final Context context, final int deptId) {
        synchronized (TAG) {
            if (!getDataEnd()) {
                setData(context);
                Utilities.packageQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (getDataEnd()) {
                            deleteDept(context, deptId);
                        }
                    }
                });
            } else {
                int deptParentId = deleteDeptInMemory(deptId);
                HandlerManager.getInstance().notifyAsync(805, deptParentId);
            }
        }
    }

    /**
     * Builds a user Depart from a sync bean. The header goes through SqliteUtil.getSortKey, a
     * direct number of "-1" becomes "", an empty isvnet becomes 0, and state and dept id must
     * parse as integers. For the logged-in account it also stores isvnet, marks the user checked,
     * and when the bean has no photo URL evicts and deletes the locally stored image.
     */
    private static Depart convertUserSyncBeanToDepart(Context context, UserSyncBean item) {
        Depart user = new Depart();
        user.setUser_header(SqliteUtil.getSortKey(item.getHeader()));
        user.setUser_id(item.getId());
        user.setUser_mobile(item.getMobilephone());
        user.setUser_name(item.getName());
        user.setExt_ext_num(item.getExtnumber());
        user.setExt_direct_num(item.getDirectnumber().equals("-1") ? "" : item.getDirectnumber());
        user.setUser_voip(item.getAccounts());
        user.setUser_photourl(item.getPhotourl());
        user.setNode_id(item.getDeptnode());
        user.setDept_id(Integer.parseInt(item.getDeptid()));
        user.setUser_duty(item.getDuty());
        user.setUser_pinyin(item.getPinyin());
        user.setUser_state(Integer.parseInt(item.getState()));
        user.setFrom(1);
        user.setEmail(item.getEmail());
        user.setUser_sex(item.getSex());
        user.setUser_isvnet(TextUtils.isEmpty(item.getIsvnetwork()) ? 0 : Integer.parseInt(item.getIsvnetwork()));
        user.setUser_address(item.getAddress());
        user.setUser_sex(item.getSex());
        user.setTel_office_num(item.getPhone());
        // Only the last character of specials is kept, "0" when it is empty or the text "null":
        // "101" gives "1".
        String specials = String.valueOf(0);
        if (!TextUtils.isEmpty(item.getSpecials()) && !TextUtils.equals(item.getSpecials(), "null")) {
            specials = item.getSpecials();
        }
        user.setSpecials(String.valueOf(specials.charAt(specials.length() - 1)));
        user.setSortnumber(item.getSortnumber() == null ? 0 : item.getSortnumber());
        user.setUser_voip(item.getAccounts());
        String login_account = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo("factory_num", null);
        if (user.getUser_mobile().equals(login_account)) {
            PreferencesManager.getInstance(context).putString("login_info", "isvnet", item.getIsvnetwork());
            user.setChecked(true);
            if (TextUtils.isEmpty(item.getPhotourl())) {
                String userWhere = "contact_id= ? and login_user_id= ? and enterprise_number= ?";
                String[] selection = new String[]{String.valueOf(user.getUser_id()),
                        String.valueOf(user.getUser_id()), enterprise_num};
                String localPath = SqliteUtil.getUserImagePath(context, userWhere, selection);
                Log.d(TAG, "login_localPath=" + localPath);
                if (!TextUtils.isEmpty(localPath) && !localPath.startsWith("http")) {
                    ImageLoader.getInstance().getMemoryCache().remove("file://" + localPath);
                    ImageLoader.getInstance().getDiskCache().remove("file://" + localPath);
                    File file = new File(localPath);
                    if (file != null && file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
                user.setUser_localPath("");
            }
        }
        return user;
    }

    /**
     * Resets the load flag and root and empties every tree cache, the parked users and the person
     * list; the recipient list, loadPersonEnd and the pending-task fields are left unchanged. A
     * later sync call then sees getDataEnd false and triggers a new load.
     */
    public static void releaseCache() {
        statusFlag = 0;
        nodeDept = null;
        if (lightUsers != null) {
            lightUsers.clear();
        }
        if (childDepts != null) {
            childDepts.clear();
        }
        if (groupUsers != null) {
            groupUsers.clear();
        }
        if (allDeparts != null) {
            allDeparts.clear();
        }
        if (allUsers != null) {
            allUsers.clear();
        }
        if (tempUsers != null) {
            tempUsers.clear();
        }
        if (personUsres != null) {
            personUsres.clear();
        }
    }
}
