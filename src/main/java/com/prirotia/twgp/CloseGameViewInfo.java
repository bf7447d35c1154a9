/*
 * Holds one pending request to close a game UI view.
 */
package com.prirotia.twgp;

//需要关闭的界面请求.
class CloseGameViewInfo
{
    public String UIViewID;   //ID
    public int openType;
    public String closeEventName;  //对应返回事件名字。
}
