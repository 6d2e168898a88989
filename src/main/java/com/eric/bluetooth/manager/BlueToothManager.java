package com.eric.bluetooth.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jallelix.bluetooth.LauncherActivity;
import com.jallelix.bluetooth.RegulationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts on the head unit's frames, AA 55 LEN CMD DATA... SUM, where LEN counts CMD and DATA and
 * SUM = (LEN + CMD + DATA) & 0xFF, and answers them over the SPP link.
 */
public class BlueToothManager {
    private static final int CMD_HANDSHAKE = 0x01;
    private static final int CMD_REGULATION = 0x02;
    private static final int CMD_SHOW = 0x03;
    private static final int CMD_HOME = 0x04;
    private static final int CMD_LANGUAGE = 0x05;
    private static final int CMD_BRIGHTNESS = 0x06;
    private static final int CMD_SCREEN = 0x07;
    private static final int REPLY_HANDSHAKE = 0x81;

    public static boolean isHandShakeSuccss;
    public static boolean isReguard;
    public static boolean isEn;
    /** Set while the user is in the accessibility settings; a show then waits for onResume. */
    public static boolean waitForAcce;
    /** A show type that waits for LauncherActivity's next onResume; -1 when none. */
    public static int delay_show_type = -1;
    /** Packages that the launcher starts in a fresh task the next time. */
    public static List<String> musicAppHideList = new ArrayList<String>();
    private boolean isHDMIIn;

    private final Context mContext;
    private final BluetoothService mBluetoothService;
    private final Handler commandHandler;

    public BlueToothManager(Context context, BluetoothService bluetoothService, Handler commandHandler) {
        this.mContext = context;
        this.mBluetoothService = bluetoothService;
        this.commandHandler = commandHandler;
    }

    public void setHDMIInState(boolean hdmiIn) {
        isHDMIIn = hdmiIn;
    }

    /**
     * A frame whose header, length or sum is wrong is ignored.
     */
    public void analyzeCommand(byte[] command) {
        if (command == null || command.length < 5 || (command[0] & 0xFF) != 0xAA || (command[1] & 0xFF) != 0x55
                || command.length != (command[2] & 0xFF) + 4) {
            return;
        }
        int sum = 0;
        for (int i = 2; i < command.length - 1; i++) {
            sum += command[i] & 0xFF;
        }
        if ((sum & 0xFF) != (command[command.length - 1] & 0xFF)) {
            return;
        }
        sendMessage(MainService.MESSAGE_READ, command);
        int data = command.length > 5 ? command[4] & 0xFF : 0;
        switch (command[3] & 0xFF) {
            case CMD_HANDSHAKE:
                isHandShakeSuccss = true;
                reply(REPLY_HANDSHAKE, isHDMIIn ? 1 : 0);
                Intent state = new Intent(MainService.DA_STATE);
                state.putExtra("state", MainService.DA_STATE_SHAKE_HAND_SUCCESS);
                mContext.sendBroadcast(state);
                break;
            case CMD_REGULATION:
                isReguard = data == 1;
                if (!isReguard) {
                    mContext.sendBroadcast(new Intent("action.da.finish_regulation"));
                }
                break;
            case CMD_SHOW:
                show(data);
                break;
            case CMD_HOME:
                show(isReguard ? LauncherActivity.SHOW_TYPE_NAVI_AND_MUSIC : LauncherActivity.SHOW_TYPE_ALL);
                break;
            case CMD_LANGUAGE:
                isEn = data == 1;
                mContext.sendBroadcast(new Intent("com.action.launage").putExtra("isEn", isEn));
                break;
            case CMD_BRIGHTNESS:
                mContext.sendBroadcast(new Intent("action.brightness.change").putExtra("value", data));
                break;
            case CMD_SCREEN:
                Intent screen = new Intent(mContext, ScreenOrientonService.class);
                screen.putExtra("orientation", data == 1 ? 0 : -1);
                screen.putExtra("isForce", data == 1);
                mContext.startService(screen);
                break;
            default:
                break;
        }
        commandHandler.sendEmptyMessage(MainService.COMMAND_COMPLETED);
    }

    /**
     * Types 3 and 5 open the launcher with that show type, 6 the regulation screen. While the user
     * is away in a settings screen, the type waits in delay_show_type.
     */
    private void show(int showType) {
        if (LauncherActivity.isWaitOpenAppStatSetting || waitForAcce) {
            delay_show_type = showType;
            return;
        }
        Intent intent = new Intent();
        if (showType == 6) {
            intent.setClass(mContext, RegulationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (showType == LauncherActivity.SHOW_TYPE_NAVI_AND_MUSIC || showType == LauncherActivity.SHOW_TYPE_ALL) {
            intent.setClass(mContext, LauncherActivity.class);
            intent.putExtra("showType", showType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            return;
        }
        mContext.startActivity(intent);
    }

    private void reply(int cmd, int data) {
        byte[] frame = {(byte) 0xAA, 0x55, 0x02, (byte) cmd, (byte) data, (byte) (2 + cmd + data)};
        mBluetoothService.write(frame);
        sendMessage(MainService.MESSAGE_WRITE, frame);
    }

    private void sendMessage(int type, byte[] data) {
        Intent intent = new Intent(MainService.MESSAGE_ACTION_RECEIVER);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        mContext.sendBroadcast(intent);
    }

    /**
     * The link is gone: no handshake, no regulation, and the launcher and regulation screens close.
     */
    public void recovery() {
        isHandShakeSuccss = false;
        isReguard = false;
        LauncherActivity.finishSelf();
        RegulationActivity.finishSelf();
    }
}
