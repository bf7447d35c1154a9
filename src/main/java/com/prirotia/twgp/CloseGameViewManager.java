/*
 * Keeps a last-in-first-out list of pending close-view requests for the game and reuses request
 * objects through a pool. AddCloseViewReq takes an object from the pool or creates one.
 * GetCloseViewInfo pops the newest request and returns it to the pool. RemoveCloseViewInfo drops
 * the newest match without pooling it. All of this state lives in the single eager instance.
 */
package com.prirotia.twgp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CloseGameViewManager {
    private static CloseGameViewManager instance = new CloseGameViewManager();//饿汉模式,类加载到虚拟机的时候就初始化
    private ArrayList<CloseGameViewInfo> reqList;  //请求列表
    private Queue<CloseGameViewInfo> reqPool;   //对象池.
    private CloseGameViewManager() {
        reqList = new ArrayList<CloseGameViewInfo>();
        reqPool = new LinkedList<CloseGameViewInfo>();
    }
    //提供一个全局的静态方法,获取实例对象,类外面可以直接访问.
    public static CloseGameViewManager getInstance() {
        return instance;
    }

    public void AddCloseViewReq(String uiViewID,int openType,String closeEventName) {
        CloseGameViewInfo info = GetCloseViewReqFromPool();
        info.UIViewID = uiViewID;
        info.openType = openType;
        info.closeEventName = closeEventName;
        reqList.add(info);
    }
    //查询界面是否已经注册，如果注册了，删除此请求。
    public void RemoveCloseViewInfo(String uiViewID){
        // Scanning from the end removes only the most recently added request for that view;
        // earlier duplicates stay.
        for (int i = reqList.size() -1;i >=0 ;i--){
            CloseGameViewInfo info = reqList.get(i);
            if(info.UIViewID.equals(uiViewID)){
                reqList.remove(i);
                break;
            }
        }
    }

    public CloseGameViewInfo GetCloseViewInfo(){
        //这里是返回请求顺序的最后一条.
        if(reqList.size() > 0){
            CloseGameViewInfo result = reqList.get(reqList.size()-1);
            reqList.remove(reqList.size()-1);
            // The returned object is already back in the pool, so a later AddCloseViewReq can
            // overwrite its fields. Read them before adding another request.
            PoolCloseViewInfo(result);
            return result;
        }
        return null;
    }

    public void PoolCloseViewInfo(CloseGameViewInfo info) {
        reqPool.offer(info);//进入队尾.
    }

    private CloseGameViewInfo GetCloseViewReqFromPool() {
        CloseGameViewInfo result;
        if(reqPool.size() > 0){
            result = reqPool.poll();  //获取第一个元素.(删除此元素!!)
        }else{
            result = new CloseGameViewInfo();
        }
        return result;
    }

    public void ClearAll () {
        // Cleared requests are not returned to the pool, so later additions allocate new objects.
        reqList.clear();
    }

    public boolean IsNeedCloseUI(){
        return reqList.size() > 0;
    }

}
