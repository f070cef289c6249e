/*
 * Process-wide singleton that creates one RTC engine for a live-broadcasting voice channel, joins
 * it as broadcaster and logs the engine's callbacks through ZALog. Callers get the instance with
 * getINSTANCE, call initEngineAndJoinChannel, later leaveChannel, and finally destroy, which
 * clears the singleton so the next getINSTANCE builds a fresh manager. The engine is created
 * lazily, once per instance, and kept in mRtcEngine. mRtcEventHandler is handed to it at creation
 * and only logs events, changing no state. Exceptions from the SDK calls are caught and logged, so
 * callers get no failure signal from these methods.
 */
package io.za.zhs.rtc;

import android.content.Context;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.za.zhs.log.ZALog;

/**
 * 语音房管理类
 */
public class ZAVoiceManager {

    /**
     * Public constant for callers; nothing in this class reads it.
     */
    public final static String V = "V2021083001";//版本号
    /**
     * volatile so the double-checked lock in getINSTANCE publishes a fully constructed object to
     * other threads; destroy resets it to null.
     */
    private static volatile ZAVoiceManager zaVoiceManager;//单例

    /**
     * Created at most once per manager by initAgoraEngine and null until then; each engine call
     * checks it for null before use.
     */
    private RtcEngine mRtcEngine;

    /**
     * Double-checked locking: the first, unlocked check keeps later calls free of locking, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * managers.
     */
    public static ZAVoiceManager getINSTANCE() {
        if (zaVoiceManager == null) {
            synchronized (ZAVoiceManager.class) {
                if (zaVoiceManager == null) {
                    zaVoiceManager = new ZAVoiceManager();
                }
            }
        }
        return zaVoiceManager;
    }

    private ZAVoiceManager() {
    }

    /**
     * Engine setup must come before the join, because joinChannel does nothing while mRtcEngine is
     * null. Both helpers catch their own exceptions, so if creation fails the engine stays null
     * and the join is silently skipped; the outer catch covers only the logging line.
     */
    public void initEngineAndJoinChannel(Context context, String appId, String accessToken, String channelName, String optionalInfo, int optionalUid) {
        try {
            // token 不写入日志
            ZALog.v("initEngineAndJoinChannel() called with: context = [" + context + "], appId = [" + appId + "], token = [" + (accessToken == null ? null : "***") + "], channelName = [" + channelName + "], optionalInfo = [" + optionalInfo + "], uid = [" + optionalUid + "]");
            initAgoraEngine(context, appId);
            joinChannel(accessToken, channelName, optionalInfo, optionalUid);
        } catch (Exception e) {
            ZALog.e(e);
        }
    }

    /**
     * Once an engine exists this does nothing, so a second initEngineAndJoinChannel reuses the
     * first engine and ignores any new context or appId. mRtcEventHandler is already set here,
     * since field initializers run during construction.
     */
    private void initAgoraEngine(Context context, String appId) {
        try {
            if (mRtcEngine == null) {
                mRtcEngine = RtcEngine.create(context, appId, mRtcEventHandler);
                // The live-broadcasting profile is set before the broadcaster role is assigned;
                // the profile call's return code is only logged, with 0 read as success per the
                // log text, and the role call's result is discarded.
                int ok = mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                /**主播为1，观众为2*/
                mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                ZALog.v( " mRtcEngine.setChannelProfile ok == 0 , " + ok);
            }
        } catch (Exception e) {
            ZALog.e(e);
        }
    }

    /**
     * The join completes asynchronously: success is reported later through onJoinChannelSuccess,
     * and the return value of the SDK call is ignored.
     */
    private void joinChannel(String accessToken, String channelName, String optionalInfo, int optionalUid) {
        try {
            if (mRtcEngine != null) {
                mRtcEngine.joinChannel(accessToken, channelName, optionalInfo, optionalUid);
            }
        } catch (Exception e) {
            ZALog.e(e);
        }
    }

    /**
     * 离开频道
     */
    public void leaveChannel() {
        // Uses the literal tag "ZALog" through the two-argument overload, which matches the
        // default tag of the one-argument overloads.
        ZALog.i("ZALog", "leaveChannel()");
        try {
            //离开频道
            if (mRtcEngine != null) {
                // Leaving keeps the engine alive, so a later initEngineAndJoinChannel on the same
                // instance rejoins without creating a new engine; the departure is confirmed
                // through onLeaveChannel.
                mRtcEngine.leaveChannel();
            }
        } catch (Exception e) {
            ZALog.e(e);
        }
    }

    /**
     * Order matters: the channel is left first, then the singleton reference is dropped, then the
     * SDK's static destroy releases the engine. The old manager keeps its old mRtcEngine, so
     * callers need a new instance from getINSTANCE afterwards. Unlike the other methods here, an
     * exception from RtcEngine.destroy is not caught.
     */
    public void destroy() {
        ZALog.i("ZALog", "destroy()");
        leaveChannel();
        zaVoiceManager = null;
        RtcEngine.destroy();
    }

    /**
     * Shortcut to the global ZALog switch; it affects all ZALog output in the process, not just
     * this manager's.
     */
    public void setDebug(boolean debug) {
        ZALog.setDebug(debug);
    }

    //监听 start
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        /**
         * 音量指示回调,对频道中说话者的音量大小进行提示.
         *
         * @param speakers     每个发言者的信息.
         * @param totalVolume  音频总音量.
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // Volume reports are not logged; the override only delegates to the base handler.
            super.onAudioVolumeIndication(speakers, totalVolume);
        }

        /**
         * 当当前用户离开频道调用
         *
         * @param stats 当前呼叫的统计信息. @ref io.agora.rtc.IRtcEngineEventHandler.RtcStats RtcStats
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            // The stats object is concatenated through its toString, so the line shows whatever
            // that method produces.
            ZALog.v( "onLeaveChannel(RtcStats " + stats + ")");
        }

        /**
         * 当前用户加入频道调用
         *
         * @param channel 频道名
         * @param uid     用户id
         * @param elapsed 从 joinChannel 调用开始到回调经过的毫秒数
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Together with elapsed, this is the only confirmation that the asynchronous join
            // started in joinChannel has succeeded.
            ZALog.v( "onJoinChannelSuccess(channel " + channel + ", uid " + uid + ", elapsed " + elapsed + ")");

        }

        /**
         * 当播放设备随着事件改变调用
         *
         * @param routing 播放设备
         */
        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            ZALog.v( "onAudioRouteChanged(routing " + routing + ")");
        }

        /**
         * 当 SDK 发生错误调用
         *
         * @param err 错误码
         */
        @Override
        public void onError(int err) {
            super.onError(err);
            // getErrorDescription turns the numeric code into the SDK's text, so the log carries
            // both the code and its meaning.
            ZALog.v( "onError(error: " + err + ", description: " + RtcEngine.getErrorDescription(err) + ")");
        }

        /**
         * 当 SDK 引发警告时调用
         *
         * @param warn 警告码
         */
        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
            // Warning codes are looked up with the same getErrorDescription call used for errors.
            ZALog.v( "onWarning(warn: " + warn + ", description: " + RtcEngine.getErrorDescription(warn) + ")");
        }

        /**
         * 返回当前说话者的用户uid ID.
         *
         * @param uid 说话者的用户ID
         */
        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            ZALog.v( "onActiveSpeaker(uid " + uid + ")");
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            ZALog.v( "onRejoinChannelSuccess() called with: channel = [" + channel + "], uid = [" + uid + "], elapsed = [" + elapsed + "]");
        }

        /**
         * 当用户角色改变调用
         *
         * @param oldRole 以前的角色, 参考 <a href="https://docs.agora.io/cn/Voice/API%20Reference/java_fs/API/rtc_api_data_type.html#enum_clientrole">
         *                CLIENT_ROLE_TYPE</a>
         * @param newRole 当前的角色, 参考 <a href="https://docs.agora.io/cn/Voice/API%20Reference/java_fs/API/rtc_api_data_type.html#enum_clientrole">
         *                CLIENT_ROLE_TYPE</a>
         */
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            super.onClientRoleChanged(oldRole, newRole);
            ZALog.v( "onClientRoleChanged() called with: oldRole = [" + oldRole + "], newRole = [" + newRole + "]");
        }

        /**
         * 本地用户成功调用 <a href="https://docs.agora.io/cn/Voice/API%20Reference/java_fs/API/class_irtcengine.html#api_irtcengine_registerlocaluseraccount">
         * registerLocalUserAccount</a> 注册用户帐户回调此方法
         *
         * @param uid         本地用户ID.
         * @param userAccount 本地用户帐户.
         */
        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            super.onLocalUserRegistered(uid, userAccount);
            ZALog.v( "onLocalUserRegistered() called with: uid = [" + uid + "], userAccount = [" + userAccount + "]");
        }

        /**
         * 远端用户信息更新时回调
         *
         * @param uid      远程用户uid
         * @param userInfo 远程用户信息
         */
        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            super.onUserInfoUpdated(uid, userInfo);
            // The message is built before ZALog.v checks the flag, so this reflective dump over
            // UserInfo's declared fields runs even when logging is off; a null userInfo would
            // throw out of the callback, since nothing here catches it.
            ZALog.v( "onUserInfoUpdated() called with: uid = [" + uid + "], userInfo = [" + ZALog.toString(userInfo) + "]");
        }

        /**
         * 远端用户加入频道时回调该方法。
         *
         * @param uid     该用户ID
         * @param elapsed 从本地用户加入频道到该回调触发所经历的延迟（毫秒)
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            ZALog.v( "onUserJoined() called with: uid = [" + uid + "], elapsed = [" + elapsed + "]");
        }

        /**
         * 当对端退出频道时，或掉线时回调该方法。
         *
         * @param uid    该用户ID
         * @param reason 用户离线原因 <a href="https://docs.agora.io/cn/Voice/API%20Reference/java_fs/API/class_irtcengine.html#enum_userofflinereason">USER_OFFLINE_REASON</a>
         */
        @Override
        public void onUserOffline(final int uid, final int reason) {
            // This override and onUserMuteAudio do not call super, unlike most handlers here, so
            // the base implementation is bypassed.
            ZALog.v("onUserOffline(final int " + uid + ", final int " + reason + ")");
        }

        @Override
        public void onUserMuteAudio(final int uid, final boolean muted) {
            ZALog.v("onUserMuteAudio() called with: uid = [" + uid + "], muted = [" + muted + "]");
        }

        @Override
        /**
         * 通信统计回调
         * @param stats 当前统计数据 当前呼叫的统计数据 @ref io.agora.rtc.IRtcEngineEventHandler.RtcStats RtcStats
         */
        public void onRtcStats(RtcStats stats) {
            // Periodic call statistics are passed to the base handler without being logged.
            super.onRtcStats(stats);
        }

        /**
         *
         * @param state
         * 1 = CONNECTION_STATE_DISCONNECTED，SDK 处于初始化后还没调用 joinChannel 加入频道的状态。同时当 SDK 调用 leaveChannel 离开频道后也会处在此状态。
         * 2 = CONNECTION_STATE_CONNECTING，SDK 没收到用户的操作，一直尝试连接服务器的中间状态。
         * 3 = CONNECTION_STATE_CONNECTED，SDK 收到用户操作后连接上 Agora Edge Server 的状态。该状态下 SDK 可以推拉流。
         * 4 = CONNECTION_STATE_RECONNECTING，网络由于意外原因造成连接中断，SDK 尝试自动重新连接的中间状态。
         * 5 = CONNECTION_STATE_FAILED，网络连接失败，SDK 内部重连多次失败，放弃连接的状态。
         *
         *
         * @param reason
         * 0 = CONNECTION_CHANGED_CONNECTING，SDK 正在连接 Agora 边缘服务器。
         * 1 = CONNECTION_CHANGED_JOIN_SUCCESS，SDK 成功加入频道。
         * 2 = CONNECTION_CHANGED_INTERRUPTED，SDK 和服务器连接被中断。
         * 3 = CONNECTION_CHANGED_BANNED_BY_SERVER，SDK 被服务器禁止加入频道。
         * 4 = CONNECTION_CHANGED_JOIN_FAILED，SDK 尝试加入频道失败。
         * 5 = CONNECTION_CHANGED_LEAVE_CHANNEL，SDK 离开频道。
         * 6 = CONNECTION_CHANGED_INVALID_APP_ID，无效的 App ID。
         * 7 = CONNECTION_CHANGED_INVALID_CHANNEL_NAME，无效的频道名。
         * 8 = CONNECTION_CHANGED_INVALID_TOKEN，无效的 Token。
         * 9 = CONNECTION_CHANGED_TOKEN_EXPIRED，Token 已过期。
         * 10 = CONNECTION_CHANGED_REJECTED_BY_SERVER，用户已经在频道中，无法重复加入。
         * 11 = CONNECTION_CHANGED_SETTING_PROXY_SERVER，由于设置了代理服务器，SDK 在尝试重新连接。
         * 12 = CONNECTION_CHANGED_RENEW_TOKEN，因为调用了 renewToken 更换了新的 Token，导致连接状态改变。
         * 13 = CONNECTION_CHANGED_CLIENT_IP_ADDRESS_CHANGED，当前使用的 IP 地址已变更。
         * 14 = CONNECTION_CHANGED_KEEP_ALIVE_TIMEOUT，SDK 和服务器连接保活超时，进入自动重连状态。
         */
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Both codes are mapped to readable text before logging. A code with no case falls
            // through to default and leaves its text empty. Example: state
            // CONNECTION_STATE_CONNECTED with reason CONNECTION_CHANGED_JOIN_SUCCESS logs state =
            // [CONNECTION_STATE_CONNECTED] followed by the join-success text.
            super.onConnectionStateChanged(state, reason);

            String stateName = "";
            switch (state) {
                case Constants.CONNECTION_STATE_DISCONNECTED:
                    stateName = "CONNECTION_STATE_DISCONNECTED"; break;
                case Constants.CONNECTION_STATE_CONNECTING:
                    stateName = "CONNECTION_STATE_CONNECTING"; break;
                case Constants.CONNECTION_STATE_CONNECTED:
                    stateName = "CONNECTION_STATE_CONNECTED"; break;
                case Constants.CONNECTION_STATE_RECONNECTING:
                    stateName = "CONNECTION_STATE_RECONNECTING"; break;
                case Constants.CONNECTION_STATE_FAILED:
                    stateName = "CONNECTION_STATE_FAILED"; break;
                default://当前状态未处理
            }

            // Each reason text starts with a full-width colon, so it reads as a suffix in the log
            // line; an unmatched reason stays empty.
            String reasonText = "";
            switch (reason) {
                case Constants.CONNECTION_CHANGED_CONNECTING:
                    reasonText = "：SDK 正在连接 Agora 边缘服务器"; break;
                case Constants.CONNECTION_CHANGED_JOIN_SUCCESS:
                    reasonText = "：SDK 成功加入频道"; break;
                case Constants.CONNECTION_CHANGED_INTERRUPTED:
                    reasonText = "：SDK 和服务器连接被中断"; break;
                case Constants.CONNECTION_CHANGED_BANNED_BY_SERVER:
                    reasonText = "：SDK 被服务器禁止加入频道"; break;
                case Constants.CONNECTION_CHANGED_JOIN_FAILED:
                    reasonText = "：SDK 尝试加入频道失败"; break;
                case Constants.CONNECTION_CHANGED_LEAVE_CHANNEL:
                    reasonText = "：SDK 离开频道"; break;
                case Constants.CONNECTION_CHANGED_INVALID_APP_ID:
                    reasonText = "：无效的 App ID"; break;
                case Constants.CONNECTION_CHANGED_INVALID_CHANNEL_NAME:
                    reasonText = "：无效的频道名"; break;
                case Constants.CONNECTION_CHANGED_INVALID_TOKEN:
                    reasonText = "：无效的 Token"; break;
                case Constants.CONNECTION_CHANGED_TOKEN_EXPIRED:
                    reasonText = "：Token 已过期"; break;
                case Constants.CONNECTION_CHANGED_REJECTED_BY_SERVER:
                    reasonText = "：用户已经在频道中，无法重复加入"; break;
                case Constants.CONNECTION_CHANGED_SETTING_PROXY_SERVER:
                    reasonText = "：由于设置了代理服务器，SDK 在尝试重新连接"; break;
                case Constants.CONNECTION_CHANGED_RENEW_TOKEN:
                    reasonText = "：因为调用了 renewToken 更换了新的 Token，导致连接状态改变"; break;
                case Constants.CONNECTION_CHANGED_CLIENT_IP_ADDRESS_CHANGED:
                    reasonText = "：当前使用的 IP 地址已变更"; break;
                case Constants.CONNECTION_CHANGED_KEEP_ALIVE_TIMEOUT:
                    reasonText = "\uff1aSDK \u548c\u670d\u52a1\u5668\u8fde\u63a5\u4fdd\u6d3b\u8d85\u65f6\uff0c\u8fdb\u5165\u81ea\u52a8\u91cd\u8fde\u72b6\u6001"; break;
                default://当前状态未处理
            }

            // Only the translated names are logged, not the raw numbers, so an unlisted code shows
            // as empty brackets.
            ZALog.v( "onConnectionStateChanged() called with: state = [" + stateName + "], reason = [" + reasonText + "]");
        }


        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            // Raw codes are logged without translation here, and the same holds for the publish
            // and subscribe callbacks below.
            ZALog.v("onRemoteAudioStateChanged() called with: uid = [" + uid + "], state = [" + state + "], reason = [" + reason + "], elapsed = [" + elapsed + "]");
        }

        /**
         *
         * @param channel 频道名
         * @param oldState 之前的推流状态 1 = PUB_STATE_IDLE，不发布状态。 2 = PUB_STATE_NO_PUBLISHED，未推流状态。 3 = PUB_STATE_PUBLISHING，正在推流状态 4 = PUB_STATE_PUBLISHED，已经推流状态。
         * @param newState 当前的推流状态 1 = PUB_STATE_IDLE，不发布状态。 2 = PUB_STATE_NO_PUBLISHED，未推流状态。 3 = PUB_STATE_PUBLISHING，正在推流状态 4 = PUB_STATE_PUBLISHED，已经推流状态。
         * @param elapseSinceLastState 距离之前状态改变经过的时间，毫秒为单位
         */
        @Override
        public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
            super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
            // oldState and newState are logged as plain numbers; the names for the values are only
            // in the method's documentation.
            ZALog.v("onAudioPublishStateChanged() called with: channel = [" + channel + "], oldState = [" + oldState + "], newState = [" + newState + "], elapseSinceLastState = [" + elapseSinceLastState + "]");
        }

        /**
         *
         * @param channel 频道名
         * @param uid 用户id
         * @param oldState 之前的订阅状态 1 = SUB_STATE_IDLE，没有订阅过 2 = SUB_STATE_NO_SUBSCRIBED，未订阅状态。 3 = SUB_STATE_SUBSCRIBING，正在订阅状态。 4 = SUB_STATE_SUBSCRIBED，已经订阅状态。
         * @param newState 当前的订阅状态 1 = SUB_STATE_IDLE，没有订阅过 2 = SUB_STATE_NO_SUBSCRIBED，未订阅状态。 3 = SUB_STATE_SUBSCRIBING，正在订阅状态。 4 = SUB_STATE_SUBSCRIBED，已经订阅状态。
         * @param elapseSinceLastState 距离之前状态改变经过的时间，毫秒为单位
         */
        @Override
        public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            super.onAudioSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
            ZALog.v("onAudioSubscribeStateChanged() called with: channel = [" + channel + "], uid = [" + uid + "], oldState = [" + oldState + "], newState = [" + newState + "], elapseSinceLastState = [" + elapseSinceLastState + "]");
        }

        @Override
        /**
         * 当前网络信息接口
         * @param quality 网络质量
         */
        public void onLastmileQuality(int quality) {
            super.onLastmileQuality(quality);
            ZALog.v("onLastmileQuality() called with: quality = [" + quality + "]");
        }

        @Override
        public void onLocalAudioStats(LocalAudioStats stats) {
            // Local audio stats are not logged; only the base implementation runs.
            super.onLocalAudioStats(stats);
        }

        /**
         * 通话过程中，远端音频统计数据的回调
         *
         * @param stats 远端音频统计数据
         */
        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            super.onRemoteAudioStats(stats);
            // Five quality metrics are picked from the remote stats instead of dumping the whole
            // object; stats is read with no null check.
            ZALog.v("onRemoteAudioStats() called with: [ uid = " + stats.uid + ", frozenRate = " + stats.frozenRate + ", audioLossRate = " + stats.audioLossRate + ", jitterBufferDelay = " + stats.jitterBufferDelay + ", mosValue = " + stats.mosValue);
        }

        /**
         * 回调该接口时提示本地音频状态发生改变。
         * @param state
         * 0 = LOCAL_AUDIO_STREAM_STATE_STOPPED：初始状态。
         * 1 = LOCAL_AUDIO_STREAM_STATE_RECORDING: 本地音频录制设备启动成功。
         * 2 = LOCAL_AUDIO_STREAM_STATE_ENCODING: 开始编码本地音频。
         * 3 = LOCAL_AUDIO_STREAM_STATE_FAILED: 本地音频失败。您可以根据相应的 error 提示排查原因。
         * @param error
         * 0 = LOCAL_AUDIO_STREAM_ERROR_OK: 本地音频正常。
         * 1 = LOCAL_AUDIO_STREAM_ERROR_FAILURE: 未指定的本地音频错误。
         * 2 = LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION: 本地音频录制设备无权限。
         * 3 = LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY: 本地音频录制设备已经被占用。
         * 4 = LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE: 本地音频录制失败，建议您检查录制设备是否正常工作。
         * 5 = LOCAL_AUDIO_STREAM_ERROR_ENCODE_FAILURE: 本地音频编码失败。
         */
        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            super.onLocalAudioStateChanged(state, error);
            // A state of 3 together with a nonzero error is the case to look for when local
            // capture fails, as listed in the method's documentation.
            ZALog.v("onLocalAudioStateChanged() called with: state = [" + state + "], error = [" + error + "]");
        }

        /**
         * 接收远端用户的数据流消息出错时回调。
         *
         * @param uid 发送消息的用户ID
         * @param streamId 数据流ID
         * @param error 错误码
         * @param missed 漏掉的消息数量
         * @param cached 本地缓存的消息数量
         */
        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
            // missed and cached are logged so that lost and buffered data-stream messages can be
            // counted from the log.
            ZALog.v("onStreamMessageError() called with: uid = [" + uid + "], streamId = [" + streamId + "], error = [" + error + "], missed = [" + missed + "], cached = [" + cached + "]");
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
            // Both falling back to audio-only and recovering from it arrive here; only
            // isFallbackOrRecover tells them apart.
            ZALog.v("onRemoteSubscribeFallbackToAudioOnly() called with: uid = [" + uid + "], isFallbackOrRecover = [" + isFallbackOrRecover + "]");
        }
    };
    //监听 end
}
