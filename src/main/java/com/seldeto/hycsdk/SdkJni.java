/*
 * Singleton bridge to a native SDK library: most members are native declarations, and the rest
 * keep Java-side state for the CallBackInterface callbacks. Login and message callbacks pass each
 * event to every registered listener of that kind. Dialog callbacks pick call listeners by dialog
 * id, with key -1 as the global fallback, and keep two records for each dialog: its caller, and a
 * type group whose codes are 100, 101 and 102. Each listener collection is guarded by its own
 * public lock object. clear() sets the collections to null, and the add methods create them again
 * on demand.
 */
package com.seldeto.hycsdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.zenbeno.sdk.media.AudioStreamer;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import unnamed.AppLog;

public class SdkJni implements CallBackInterface{
	private static SdkJni instance;
	private static final String TAG = "HYCSDK";
	public static String MSGTYPE_REMOTE = "Remote";
	public static String MSGTYPE_LOCAL = "Local";

	public static String LOCALMSG_SDPERROR = "SDPERROR";
	public static String LOCALMSG_TIMEOUT = "TIMEOUT";
	public static String LOCALMSG_DEFAULT = "DEFAULT_ERROR";

	static {
		// The library is loaded in the static initializer, so it is in place before the
		// constructor calls SetPreferNet; if loading failed, any later native call throws
		// UnsatisfiedLinkError.
		loadOptionalLibrary("HYC-SDK");
	}

	/**
	 * Catching Throwable keeps a link error from failing class initialization; the error is only
	 * logged.
	 */
	private static void loadOptionalLibrary(String libraryName) {
		try {
			System.loadLibrary(libraryName);
		} catch (Throwable e) {
			Log.d("SdkJni", "unabel load lib " + libraryName + " reason is " + e.getMessage());
		}
	}

	/**
	 * Reached only through getinstance(). The call listener table is created here, while the login
	 * and message lists stay null until the first listener is added.
	 */
	private SdkJni() {
		SetPreferNet("TCP");
		callListeners = new Hashtable<Integer, ArrayList<HycSdkListeners.CallListener>>();
	}

	/**
	 * HYCDK Application SDK
	 */
	public void initSDK(Context context){
		// The log directory is a "HYCSDK" folder on external storage when storage is mounted or
		// not removable, and otherwise under the app's internal files directory; Init then gets
		// that path with level 4.
		String dir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals
		        (Environment.MEDIA_MOUNTED);
		boolean isSdCardRemoveable = Environment.isExternalStorageRemovable();
		// Non-removable storage chooses the external path even when its state is not
		// MEDIA_MOUNTED.
		if (sdCardExist || !isSdCardRemoveable) {
		    // 使用外部存储
		    dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"HYCSDK";
		    
		} else {
		    // 使用内部存储
		    dir = context.getFilesDir().getAbsolutePath()+File.separator+"HYCSDK";
		   
		}
		Init(dir,4);
	}
	/**
	 * Lazy creation: the second null check under the class lock keeps two racing threads from both
	 * running the constructor.
	 */
	public static SdkJni getinstance() {
		if (instance == null) {
			synchronized (SdkJni.class) {
				if (instance == null) {
					instance = new SdkJni();
				}
			}
		}
		return instance;
	}
	/**
	 * Null until addLoginListener runs, and null again after clear(); OnLogin skips dispatch while
	 * it is null.
	 */
	private ArrayList<HycSdkListeners.LoginListener> loginListeners;

	private ArrayList<HycSdkListeners.MessageListener> messageListeners;

	/**
	 * Keys are dialog ids, or -1 for global listeners added through listen(). Values are the
	 * listeners for that key, kept in the order they were added.
	 */
	private Hashtable<Integer, ArrayList<HycSdkListeners.CallListener>> callListeners;
	/**
	 * These three locks guard iteration and mutation of the matching listener collections;
	 * callbacks hold them while listener methods run.
	 */
	public final Object loginListenerLock = new Object();
	public final Object messageListenerLock = new Object();
	public final Object callListenerLock = new Object();
	/**
	 * Maps a type code (100 VideoChat, 101 LiveVideo, 102 AudioTalk, or -1 for an unrecognized
	 * group) to the dialog ids in that group.
	 */
	private SparseArray<ArrayList<Integer>> dialogGroups  = new SparseArray<ArrayList<Integer>>(3);
	private Object dialogGroupLock = new Object();
	/**
	 * Handle 与 user 键值对
	 */
	private ConcurrentMap<Integer, String> callerMap = new ConcurrentHashMap<Integer, String>();
	/**
	 * A later put for the same dialog id replaces the earlier caller; ConcurrentHashMap rejects a
	 * null caller with NullPointerException.
	 */
	public void addCaller(int dialogId, String caller){
		 callerMap.put(dialogId, caller);
	}
	public void deleteCaller(int dialogId){
		callerMap.remove(dialogId);
	}
	/**
	 * Returns null when the dialog was never added or has already been deleted.
	 */
	public String getCaller(int dialogId){
		return callerMap.get(dialogId);
	}
	/**
	 * Only the listener collections are dropped; dialogGroups and callerMap keep their entries.
	 * Callbacks then find null and skip dispatch until a listener is added again.
	 */
	public void clear(){
		if (callListeners != null) {
			callListeners.clear();
			callListeners = null;
		}
		if (loginListeners != null) {
			loginListeners.clear();
			loginListeners = null;
		}
		if (messageListeners != null) {
			messageListeners.clear();
			messageListeners = null;
		}
	}

	/**
	 * native func
	 */
	public native int Init(String logPath, int level);

	public native void Release();

	public native void UnInit();

	public native int SetADNS(String sServerAddr, int nServertype);

	/**
	 * The constructor calls this with "TCP" before any other native call on the instance.
	 */
	public native int SetPreferNet(String sType);

	public native int SetStorage(String sPath, int nSize);

	public native int Login(String sUserID, String sPassWord, String sOption);

	public native int Logout();

	public native String LocalSnapshot(int snapHandle);

	public native int RemoteSnapshot(String sDevID, String sChnID, int lBeginTime, int lEndTime);

	public native String GetDeviceList();

	/**
	 * 控制命令
	 * 
	 * @param cmd
	 *            命令
	 * @param speed
	 *            速度
	 * @return
	 */
	public native int Control(int cmd, float speed, float stepSize);

	/**
	 * 设置预置点
	 * 
	 * @param sDeviceID
	 * @param index
	 * @return
	 */
	public native int SetPreset(String sDeviceID, int index);

	/**
	 * 清除预置点
	 * 
	 * @param sDeviceID
	 * @param index
	 * @return
	 */
	public native int ClearPreset(String sDeviceID, int index);

	public native String GetPreset(String sDeviceID);

	public native int GotoPreset(String sDeviceID, int index, int nSpeed);

	/**
	 * 开启电动模式
	 * 
	 * @param sDeviceID
	 * @param sType
	 * @param nSpeed
	 * @return
	 */
	public native int StartPanTilt(String sDeviceID, String sType, int nSpeed);

	/**
	 * 停止电动模式
	 * 
	 * @param sDevID
	 * @return
	 */
	public native int StopPanTilt(String sDevID);

	public native int Goto(int lHandle, int lSec);

	/**
	 * 上传图片
	 * 
	 * @param sDeviceID
	 * @param sFName
	 * @param sFilePath
	 * @return
	 */
	public native String UploadPic(String sDeviceID, String sFName, String sFilePath);

	/**
	 * 查询图片
	 * 
	 * @param sDeviceID
	 * @param lBeginTime
	 * @param lEndTime
	 * @return
	 */
	public native String QueryPic(String sDeviceID, String lBeginTime, String lEndTime, String nType);

	/**
	 * 下载图片
	 * 
	 * @param sPicID
	 * @return
	 */
	public native String DownLoadPic(String sPicID);

	/**
	 * 区域关联查询
	 * 
	 * @param sDeviceID
	 * @param lBeginTime
	 * @param lEndTime
	 * @param leftTopLLongtitude
	 * @param leftTopLatitude
	 * @param rightBottomLongtitude
	 * @param rightBottomLatitude
	 * @param sFilter
	 * @return
	 */
	public native String QueryRect(String sDeviceID, String lBeginTime, String lEndTime, String leftTopLLongtitude, String leftTopLatitude,
			String rightBottomLongtitude, String rightBottomLatitude, String sFilter);

	/**
	 * 查询媒体文件
	 * 
	 * @param sDeviceID
	 * @param lBeginTime
	 * @param endTime
	 * @param nRecordType
	 *            媒体类型1／0(1本地、0远程)
	 * @param sFilePath
	 *            文件路径
	 * @param sFilename
	 *            文件名
	 * @return
	 */
	public native String QueryMediaRecord(String sDeviceID, String lBeginTime, String endTime, int nRecordType, String sFilePath, String sFilename);

	public native long LocalRecordStop(long lHandle, int nMode);

	public native String LocalRecordStart(long lDeviceID, int channel);

	public native int RecordStart(String sDeviceID, String sPath, int nType, int nIndex);

	public native int RecordStop(int handle);

	public native int DownLoadRecord(String fileUrl);

	public native int EnableTLS(String sKeyPath, String sCertPath);

	/**
	 * 查询状态
	 * 
	 * @param deviceId
	 * @param channelId
	 * @return
	 */
	public native String QueryStatus(String deviceId, String channelId);

	/**
	 * 上报状态
	 * 
	 * @param deviceID
	 * @param info
	 * @param chnnelID
	 * @return
	 */
	public native int PutStatus(String deviceID, String info, String chnnelID);

	/**
	 * 订阅状态
	 * 
	 * @param deviceID
	 * @return
	 */
	public native int SubscribeStatus(String deviceID);

	/**
	 * 取消订阅
	 * 
	 * @param deviceID
	 * @return
	 */
	public native int UnSubscribeStatus(String deviceID);

	/**
	 * 查询状态信息
	 * 
	 * @return
	 */
	public native String QuerySubscribe();

	public native int SubscribeEvent(String sEvent);

	public native int UnSubscribeEvent(String sEvent);

	/**
	 * IPC 控制
	 * 
	 * @param deviceID
	 * @param command
	 * @return
	 */
	public native int SwitchControl(String deviceID, String command);

	/**
	 * 设置配置参数
	 * 
	 * @param configName
	 * @param param1
	 * @param param2
	 * @return
	 */
	public native int SetConfig(String configName, String param1, String param2);

	/**
	 * 查询参数
	 * 
	 * @param configName
	 * @param param
	 * @return
	 */
	public native String GetConfig(String configName, String param);

	// SDk 业务接口

	/**
	 * 发起呼叫
	 * 
	 * @param toUri
	 * @param sSetParam
	 * @param mediaType
	 * @return
	 */
	public native int StartCall(String toUri, String sSetParam, int mediaType);

	/**
	 * 应答呼叫
	 * 
	 * @param dialogID
	 * @param lAudioFlag
	 * @param lVideoFlag
	 * @return
	 */
	public native int AcceptInvite(int dialogID, boolean lAudioFlag, boolean lVideoFlag);

	/**
	 * 拒绝呼叫
	 * 
	 * @param dialogID
	 * @return
	 */
	public native int RejectInvite(int dialogID);

	/**
	 * 挂断呼叫（其他sip 消息）
	 * 
	 * @param dialogID
	 * @return
	 */
	public native int StopCall(int dialogID);

	/**
	 * 发送info（用户接口）
	 * 
	 * @param dialogID
	 * @param infoType
	 * @param infoBody
	 * @param lDuration
	 * @return
	 */
	public native String SendInfo(int dialogID, String infoType, String infoBody, String sSubSerciveName, int lDuration);

	/**
	 * 设置视频参数
	 * 
	 * @param dialogID
	 * @param lLevel
	 * @param lWidth
	 * @param lHeight
	 * @param lBRate
	 * @return
	 */
	public native int SetVideoParam(int dialogID, long lLevel, long lWidth, long lHeight, long lBRate);

	/**
	 * 设置音频参数
	 * 
	 * @param dialogID
	 * @param lLevel
	 * @param lWidth
	 * @param lHeight
	 * @param lBRate
	 * @return
	 */
	public native int SetAudioParam(int dialogID, long lLevel, long lWidth, long lHeight, long lBRate);

	public native int PushVideoData(int dialogID, byte[] pFrameData, int lLength);

	/**
	 * 推送音频数据（采用系统接口）
	 * 
	 * @param dialogID
	 * @param pFrameData
	 * @param lLength
	 * @return
	 */
	public native int PushAudioData(int dialogID, byte[] pFrameData, int lLength);

	/**
	 * 静音
	 * 
	 * @param lHandle
	 * @return
	 */
	public native int Pause(int lHandle);

	/**
	 * 恢复
	 * 
	 * @param url
	 * @param uiHwnd
	 * @return
	 */
	public native int Play(String url, int uiHwnd);

	/**
	 * 停止接收音视频
	 * 
	 * @param lHandle
	 * @return
	 */
	public native int Stop(int lHandle);

	/**
	 * 发送普通hycp信息
	 * 
	 * @param body
	 * @return
	 */
	public native String SendHycpMsg(String body, String msgType, String sSubServicesName, String hycpSeq, String sContentType, int flag, int lDuration);

	/**
	 * 设置代理
	 * 
	 * @param proxyType
	 *            代理类型
	 * @param server
	 * @param port
	 * @param userName
	 * @param password
	 * @return
	 */
	public native int SetProxy(String proxyType, String server, short port, String userName, String password);

	/**
	 * HTT Get and Post Method
	 * 
	 * @return
	 */
	public native String SendHttpMsg(String sServerAddress, String sContentType, String sPost, String sUserName, String sPassword, int nServertype, int lDuration, int Methordtype);

	public native String SendSipMsg(String sFrom, String sTo, String sContentType, String sCallid, String sBody, int nExpire, int Methordtype);

	public native int SendToEvent(String type, String body);

	/**
	 * 主动打点调取
	 * 
	 * @param liveID
	 * @param deviceID
	 * @return
	 */
	public native int StartLiveData(String liveID, String deviceID);

	/**
	 * 数据推流
	 * 
	 * @param liveID
	 * @param infoBody
	 * @return
	 */
	public native int PushLiveData(String liveID, String infoBody);

	/**
	 * 停止数据流
	 * 
	 * @param localSeq
	 * @return
	 */
	public native int StopLiveData(int localSeq);

	/**
	 * 获取实时数据流
	 * 
	 * @param liveID
	 * @param type
	 * @return
	 */
	public native String GetLiveData(String liveID, String type);

	public native String QueryLiveDataRecord(String liveID, String lBeginTime, String lEndTime);

	public native int RecordIndexUpload(String sDevID, int nChn, String sBeginTime, String sEndTime, String sFileName, String sFilePath, String sUrl, String sFileToken);

	/**
	 * Plain holder for frame format, passed to OnVideoFrame.
	 */
	public static class VideoInfo {
		public int nPixelFormat;
		public int nWidth;
		public int nHeight;
		public int nFrameRate;

		public VideoInfo(int nPixelFormat, int nWidth, int nHeight, int nFrameRate) {
			this.nPixelFormat = nPixelFormat;
			this.nWidth = nWidth;
			this.nHeight = nHeight;
			this.nFrameRate = nFrameRate;
		}
	}

	/**
	 * Plain holder for audio format, passed to OnAudioFrame and then on to AudioStreamer.
	 */
	public static class AudioInfo {

		public int nSampleRate;
		public int nChannels;
		public int nBitRate;

		public AudioInfo(int nSampleRate, int nChannels, int nBitRate) {
			this.nSampleRate = nSampleRate;
			this.nChannels = nChannels;
			this.nBitRate = nBitRate;
		}
	}

	/**
	 * Only logs the event and reports 0; no listener is notified.
	 */
	@Override
	public int onEventCallback(int nId, String sType, String sInfo) {
		AppLog.debug("SDkJni", "enter function onEventCallback sType is " + sType + "sInfo is " + sInfo);
	     return 0;
	}
	/**
	 * The null check happens before the lock, and iteration happens under it. Because of this, a
	 * listener must not add or remove message listeners from inside onMsgReceived, since that
	 * changes the list being iterated.
	 */
	@Override
	public void OnMsgReceived(int lSeq, String sType, String sExInfo, String sBody) {
		AppLog.debug(TAG, String.format("OnMsgReceived lSeq[%d],sType[%s],body[%s]", lSeq, sType, sBody));
		if (messageListeners != null) {
			synchronized (messageListenerLock) {
				for (HycSdkListeners.MessageListener messageListener : messageListeners) {
					if (messageListener != null) {
						messageListener.onMsgReceived(lSeq, sType, sExInfo, sBody);
					}
				}
			}
		}

	}

	/**
	 * Same pattern as OnMsgReceived: every login listener receives the code, info and statusType
	 * unchanged, in the order the listeners were added.
	 */
	@Override
	public void OnLogin(String sCode, String sInfo, int statusType) {
		AppLog.debug(TAG, String.format("login from SDK sCode[%s],info[%s]", sCode,sInfo));
		if (loginListeners != null) {
			synchronized (loginListenerLock) {
				for (HycSdkListeners.LoginListener loginListener : loginListeners) {
					if (loginListener != null) {
						loginListener.onLogin(sCode, sInfo,statusType);
					}
				}
			}
		}

	}


	/**
	 * Records which kind of session a dialog belongs to, so that getGroup can answer later; a
	 * dialog id appears at most once per group.
	 */
	public void addDialogGroup(int dialogId, String group) {
		/**
		 * 收到对方请求，可以判断是那种产生的会话
		 */
		int dialogType = -1;
			// LiveVideo is matched with contains and the others with exact equals, so
			// "LiveVideo_HD" maps to 101 while "VideoChat2" maps to -1. A null group throws
			// NullPointerException.
			if (group.contains("LiveVideo"))
				dialogType = 101;
			else if (group.equals("VideoChat"))
				dialogType = 100;
			else if (group.equals("AudioTalk"))
				dialogType = 102;
		
		synchronized (dialogGroupLock) {
			ArrayList<Integer> dialogIds = dialogGroups.get(dialogType);
			if (null == dialogIds) {
				dialogIds = new ArrayList<Integer>();
				dialogIds.add(dialogId);
				dialogGroups.put(dialogType, dialogIds);
			} else {
				if (!dialogIds.contains(dialogId))
					dialogIds.add(dialogId);
			}
		}

	}

	/**
	 * Scans every group, so the call works without knowing the dialog's type. Groups that become
	 * empty are kept, not deleted.
	 */
	public void removeDialogFromGroup(int dialogId) {
		synchronized (dialogGroupLock) {
			int groupSize = dialogGroups.size();
			for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
				ArrayList<Integer> dialogIds = dialogGroups.get(dialogGroups.keyAt(groupIndex));
				if (null == dialogIds)
					continue;
				// Integer.valueOf forces removal by value; remove(int) would instead treat the
				// dialog id as an index.
				if (dialogIds.contains(dialogId))
					dialogIds.remove(Integer.valueOf(dialogId));
			}
		}
	}

	/**
	 * Reverses addDialogGroup's mapping. Returns null when the id is in no group or only in group
	 * -1; for example, addDialogGroup(7, "Foo") followed by getGroup(7) returns null.
	 */
	public String getGroup(int dialogId) {
		synchronized (dialogGroupLock) {
			int groupSize = dialogGroups.size();

			for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
				ArrayList<Integer> dialogIds = dialogGroups.get(dialogGroups.keyAt(groupIndex));
				if (null == dialogIds)
					continue;
				if (dialogIds.contains(dialogId)) {
					if (dialogGroups.keyAt(groupIndex) == 100)
						return "VideoChat";
					else if (dialogGroups.keyAt(groupIndex) == 101)
						return "LiveVideo";
					else if (dialogGroups.keyAt(groupIndex) == 102)
						return "AudioTalk";
				}
			}
		}

		return null;
	}

	/**
	 * Handles an incoming call request or its cancellation. The group and caller are updated once
	 * per listener in the loop; this repeats harmlessly because duplicates are ignored and put
	 * overwrites.
	 */
	@Override
	public void onDlgCallBack(int dialogId, String caller, String group, String sExInfo, boolean isCancel) {
		AppLog.error("jdoe", " onDlgCallBack -----> :" + String.format("sType[%s],sMsg[%s]", caller, group));
		if (callListeners != null) {
			ArrayList<HycSdkListeners.CallListener> callListenerList = null;
			// 优先使用该会话的监听，否则使用全局监听（-1）
			int hashKey = -1;
			// containsKey is used, so a dialog whose list exists but is empty gets no fallback to
			// -1 and no one is notified. onDlgStatus, by contrast, falls back when the list is
			// empty.
			if(callListeners.containsKey(dialogId))
				hashKey = dialogId;		
	
			callListenerList = callListeners.get(hashKey);
			if (callListenerList != null) {
				
				// If neither the dialog nor -1 has a list, nothing is recorded in dialogGroups or
				// callerMap.
				synchronized (callListenerLock) {
					for (HycSdkListeners.CallListener callListener : callListenerList) {
						if (isCancel) {
							removeDialogFromGroup(dialogId);
							deleteCaller(dialogId);
							callListener.onIncomingCallCanceled(dialogId);
						} else {
							addDialogGroup(dialogId, group);
							addCaller(dialogId, caller);
							// store the dialog group
							callListener.onIncomingCallRequest(dialogId, caller, group);
						}

					}
				}

			}
		}

	}

	/**
	 * Returns 1 when there is no listener table or no usable list, and 0 after dispatch. sType is
	 * compared with equals, so it must not be null.
	 */
	@Override
	public int onDlgStatus(int dialogId, String sType, String sMsg) {
		AppLog.error("jdoe", String.format(" onDlgStatus sType[%s],sMsg[%s]", sType, sMsg));
		if(callListeners == null){
			return 1;
		}
		
		ArrayList<HycSdkListeners.CallListener> callListenerList = null;
		// A dialog's own list is used only when it exists and is non-empty; otherwise the global
		// -1 list is used, and that list may itself be missing.
		if(callListeners.get(dialogId) !=null && callListeners.get(dialogId).size()>0){
			callListenerList = callListeners.get(dialogId);
		}else{
			callListenerList = callListeners.get(-1);
		}

		
		if(callListenerList == null){
			return 1;
		}else{
			synchronized (callListenerLock) {
				for (HycSdkListeners.CallListener callListener : callListenerList) {
					// A local TIMEOUT only reports a keep-alive failure and keeps the dialog's
					// group and caller. Any other local message, such as SDPERROR, untracks the
					// dialog and passes sMsg as the failure reason.
					if (sType.equals(MSGTYPE_LOCAL)) {
						if(LOCALMSG_TIMEOUT.equals(sMsg)){
						if(callListenerList != null){	
							callListener.onInvitedKeepLiveFailed(dialogId);
						}
						}else{
							if(callListenerList != null){
							removeDialogFromGroup(dialogId);
							deleteCaller(dialogId);
							callListener.onInvitedFailed(dialogId, sMsg);
							}
						}

					} else if (sType.equals(MSGTYPE_REMOTE)) {
						// The message is parsed again for each listener. A BYE request untracks
						// the dialog and reports it closed; an INFO request delivers its body; an
						// ACK request reports confirmation.
						HycSdkData.DlgMsg dialogMsg = HycXmlHelper.parseDlgMsg(sMsg);
						if (dialogMsg.getMsgType() == HycSdkData.DlgMsg.MSG_REQ_TYPE) {
							if (dialogMsg.getAction().equals(HycSdkData.HycSipAction.BYE_ACTION)) {
								if(callListenerList != null){
								removeDialogFromGroup(dialogId);
								deleteCaller(dialogId);
								callListener.onInvitedClosed(dialogId);
								}

							} else if (dialogMsg.getAction().equals(HycSdkData.HycSipAction.INFO_ACTION)) {
								if(callListenerList != null){
									callListener.onInvitedMsg(dialogId, dialogMsg.getMsgBody());
								}
							} else if (dialogMsg.getAction().equals(HycSdkData.HycSipAction.ACK_ACTION)) {
								if(callListenerList != null)
								callListener.onInvitedConfirmed(dialogId);

							}

						} else if (dialogMsg.getMsgType() == HycSdkData.DlgMsg.MSG_RSP_TYPE) {
							if (dialogMsg.getAction().equals(HycSdkData.HycSipAction.INFO_ACTION)) {
								// INFO 的响应不做处理
							} else if (dialogMsg.getAction().equals(HycSdkData.HycSipAction.INVITE_ACTION)) {
								// For an INVITE response, 200 reports acceptance and 486 reports
								// rejection. Any other code, such as 404, reports failure with the
								// parsed status description; these branches leave dialogGroups and
								// callerMap untouched.
								if (dialogMsg.getStatusCode() == 200) {

									if(callListenerList != null)
									callListener.onInviteAccepted(dialogId);

								} else if (dialogMsg.getStatusCode() == 486) {
									if(callListenerList != null){
										callListener.onInvitRejected(dialogId);
										}

								} else
								
									if(callListenerList != null){
									callListener.onInvitedFailed(dialogId, dialogMsg.getStatusDsc());
									}

							}
						}

					}

				}

			}
		
		}

		return 0;

	}
	/**
	 * Video frames are accepted and dropped; the method always returns 0.
	 */
	@Override
	public int OnVideoFrame(int devChannel, byte[] frame, int size, VideoInfo video) {
		return 0;
	}
	@Override
	public int OnAudioFrame(int devChannel, byte[] frame, int size, AudioInfo audio) {
		
		// Each audio frame, with its channel, size and format, is handed to the shared
		// AudioStreamer for playback, using the same constructor arguments every time.
		AudioStreamer.getInstance(1,1,8000,320).writePlayback(devChannel,frame,size,audio);
		return 0;
	}
	
	/**
	 * Only logs; the event, call id and path are not used.
	 */
	@Override
	public void onRecordCallback(int event, String callId, String recordPath) {
		Log.d("recordCallback" , "on function recordCallback");
	}
	/**
	 * Empty handler; every argument is ignored.
	 */
	@Override
	public void LdsCallBack(int nType, String ip, String msgData) {
		
	}


	/**
	 * Null listeners are ignored, and the list is created under a double check. Duplicates are
	 * allowed, so a listener added twice receives each login event twice.
	 */
	public void addLoginListener(HycSdkListeners.LoginListener loginListener) {
		if (loginListener == null)
			return;
		if (null == loginListeners) {
			synchronized (loginListenerLock) {
				if (null == loginListeners) {
					loginListeners = new ArrayList<HycSdkListeners.LoginListener>();
				}
			}
		}
		synchronized (loginListenerLock) {
			loginListeners.add(loginListener);
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first occurrence, so a listener added twice needs
	 * two removals.
	 */
	public void removeLoginListener(HycSdkListeners.LoginListener loginListener) {
		if (loginListener == null || null == loginListeners) {
			return;
		}
		synchronized (loginListenerLock) {
			loginListeners.remove(loginListener);
		}
	}

	/**
	 * Same lazy-creation and duplicate rules as addLoginListener, applied to the message list.
	 */
	public void addMessageListener(HycSdkListeners.MessageListener messageListener) {
		if (messageListener == null)
			return;
		if (null == messageListeners) {
			synchronized (messageListenerLock) {
				if (null == messageListeners) {
					messageListeners = new ArrayList<HycSdkListeners.MessageListener>();
				}
			}
		}
		synchronized (messageListenerLock) {
			messageListeners.add(messageListener);
		}
	}

	/**
	 * Removes one occurrence; does nothing before the first add or after clear().
	 */
	public void removeMessageListener(HycSdkListeners.MessageListener messageListener) {
		if (messageListener == null || null == messageListeners) {
			return;
		}
		synchronized (messageListenerLock) {
			messageListeners.remove(messageListener);
		}
	}

	/**
	 * sid is a dialog id, or -1 for a global listener. The table is recreated here if clear()
	 * nulled it.
	 */
	public void addCallListener(int sid, HycSdkListeners.CallListener callListener) {
		if (callListener == null)
			return;
		if (callListeners == null) {
			synchronized (callListenerLock) {
				if (callListeners == null) {
					callListeners = new Hashtable<Integer, ArrayList<HycSdkListeners.CallListener>>();
					
				}
			}
		}
		// The lookup runs before the lock is taken; a new list is created and stored only when the
		// sid has none yet.
		ArrayList<HycSdkListeners.CallListener> callListenerList = callListeners.get(sid);
		if (callListenerList == null) {
			synchronized (callListenerLock) {
				callListenerList = new ArrayList<HycSdkListeners.CallListener>();
				callListenerList.add(callListener);
				callListeners.put(sid,callListenerList);
			}
		} else {
			synchronized (callListenerLock) {
				callListenerList.add(callListener);
			}
		}
	}

	/**
	 * Removes the listener from the list for sid and leaves an empty list behind, which
	 * onDlgCallBack then uses without falling back. The Integer key unboxes for comparison with
	 * sid.
	 */
	public void removeCallListener(int sid,HycSdkListeners.CallListener callListener) {
		if (null == callListeners) {
			return;
		}
		for (Map.Entry<Integer, ArrayList<HycSdkListeners.CallListener>> entry : callListeners.entrySet()) {
			if (entry.getKey() == sid) {
				ArrayList<HycSdkListeners.CallListener> callListenerList = entry.getValue();
				synchronized (callListenerLock) {
					callListenerList.remove(callListener);
				}
				break;
			}
		}
	}
	
	/**
	 * Drops the sid's whole list, so later events for that dialog go to the -1 listeners.
	 */
	public void removeCallListener( int sid) {
		if (null == callListeners) {
			return;
		}
		Iterator<Map.Entry<Integer, ArrayList<HycSdkListeners.CallListener>>> iterator = callListeners.entrySet().iterator();
		while (iterator.hasNext()) {
				if (iterator.next().getKey()==sid) {
					synchronized (callListenerLock) {
					iterator.remove();
				}
				break;
				}
			
			}
		}

	/**
	 * Global listeners receive dialog events for any dialog that has no listener list of its own.
	 */
	public void listen(HycSdkListeners.CallListener callListener) {
		addCallListener(-1,callListener);
	}

	public void unListen(HycSdkListeners.CallListener callListener) {
		removeCallListener(-1,callListener);
	}

	/**
	 * Finds the first key whose list holds the listener, sends StopCall with that key as the
	 * dialog id, and removes the listener from that list. For a listener added only through
	 * listen(), that key is -1. The native call runs while callListenerLock is held.
	 */
	public void stopALL(HycSdkListeners.CallListener callListener) {
		AppLog.debug("SDKJNI","on function  stopAll(CallListener)");
		synchronized (callListenerLock) {
			if (callListeners == null || callListeners.size() <= 0) {
				return;
			}
			for (Map.Entry<Integer, ArrayList<HycSdkListeners.CallListener>> entry : callListeners.entrySet()) {
				ArrayList<HycSdkListeners.CallListener> callListenerList = entry.getValue();
				if (callListenerList.contains(callListener)) {
					StopCall(entry.getKey());
					callListenerList.remove(callListener);
					break;
				}
			}
		}
	}

		/**
		 * Sends StopCall for every key, including -1 if present, and removes each entry. The table
		 * is left empty rather than null.
		 */
		public void stopAll() {
			AppLog.debug("SDKJNI","on function  stopAll");
			synchronized (callListenerLock) {
				if (callListeners == null || callListeners.size() <= 0) {
					return;
				}

				Iterator<Map.Entry<Integer, ArrayList<HycSdkListeners.CallListener>>> iterator = callListeners.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, ArrayList<HycSdkListeners.CallListener>> entry = iterator.next();
					StopCall(entry.getKey());
					iterator.remove();
				}

			}
		}
}
