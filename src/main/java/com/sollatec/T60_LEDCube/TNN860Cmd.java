/*
 * Builds, sends and receives command frames over a Bluetooth link to a head unit, and turns each
 * received command into GlobalData updates and Handler messages for the app's screens. Outgoing
 * payloads go through sendMessage or sendMessageForTNN860Cmd, which wrap them as 0xff 0xff,
 * signature, payload, checksum. The bytes are queued in sendDataBuffer for the send thread, and
 * one unacknowledged frame is kept in sendPackets so it can be sent again. Incoming bytes enter
 * receivedDataProcess and are stored in the ReceivedPacketQueue ring buffer; the receive thread
 * cuts them into frames, settles tracked sends when an ACK arrives, and passes every other frame
 * to receivedPacketProcess, which validates it, sends an ACK and then runs the handler for its
 * command. sendStartSignal must run first, because Start creates the worker threads and
 * receivedDataProcess drops all bytes until sentStartSignal is set.
 */
package com.sollatec.T60_LEDCube;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class TNN860Cmd {
    private static final String TAG = "TNN860Cmd";
    private static final boolean D = true;

    /**
     * Milliseconds a tracked frame may wait for its ACK before checkOldPackets queues it again
     * with a fresh timestamp.
     */
    public static final int MAX_DELAY_TIME = 500;
    public static final int MAX_DELAY_TIME_FOR_READY_SEND_PACKET = 200;
    /**
     * Upper bound on resends of one tracked frame; checkOldPackets and checkRetryPacket both drop
     * the frame once its retry count reaches this value.
     */
    public static final int MAX_RETRY = 10;
    /**
     * Same bit pattern as the two 0xff bytes that open every frame built by
     * sendMessageForTNN860Cmd and that checkPacketSync looks for in the ring buffer.
     */
    public static final int PACKET_SYNC = 0xffff;

    /**
     * Turned on and off by connection-status frames from the unit. While it is true, sendAckPacket
     * and checkNonAckPacket write the DebuggingMode ACK header, and checkAckPacket accepts that
     * header in addition to the normal one.
     */
    boolean debugOn;
    /**
     * Command byte values, written as the second payload entry and switched on in
     * receivedPacketProcess. sendMessage accepts only values from 1 up to but not including
     * MAX_VALUE, which equals CONNECTION_STATUS, so connection frames are built by hand and passed
     * straight to sendMessageForTNN860Cmd.
     */
    public final class CMD{
        public static final int MAIN_MODE = 1;
        public static final int SETTING_MODE = 2;
        public static final int TIMER_SETTING = 9;
        public static final int LANGUAGE_SETTING = 8;
        public static final int TUNER_MENU_SETTING = 7;
        public static final int FOLDER_EASY_NAVI_SETTING_MODE = 6;
        public static final int PLAYSETTING_MODE = 5;
        public static final int EQSETTING_MODE = 3;
        public static final int RDSSETTING_MODE = 4;
        public static final int ALARMSETTING_MODE = 22;
        public static final int CLOCK_MODE = 21;
        public static final int PLAYING_MODE = 20;
        public static final int FILESEARCH_MODE = 19;
        public static final int SD_USB_CD_MODE = 18;
        public static final int SEG_DISPLAY_MODE = 17;
        public static final int TUNNER_MODE = 16;
        public static final int VERSION_COMMAND = 25;
        public static final int CONNECTION_MESSAGE = 24;
        public static final int CONNECTION_STATUS = 240;
        public static final int MAX_VALUE = CONNECTION_STATUS;
        public static final int COLOR_MODE = 26;
    }

    /**
     * Header and argument bytes for CMD.CONNECTION_STATUS frames. Across these constant classes,
     * names ending in FROM860 are compared with fields of received frames and names ending in
     * TO860 are written into outgoing ones.
     */
    public final class ConnectionStatus{
        /**
         * Header and result codes of ACK frames. An ACK's payload carries the result code followed
         * by the signature, payload length and command byte of the frame it answers, which is what
         * searchPacket matches on.
         */
        public final class CommandStatus{
            /**
             * Result codes with the same values as the enclosing class, paired with a different
             * header byte; the header is chosen by debugOn.
             */
            public final class DebuggingMode{
                public static final int HEADER_FROM860 = 0x0b;
                public static final int HEADER_TO860 = 0xB0;
                public static final int OK_ARG_FROM860 = 0x0;
                public static final int OK_ARG_TO860 = OK_ARG_FROM860;
                public static final int CHECKSUM_ERROR_ARG_FROM860 = 0x02;
                public static final int CHECKSUM_ERROR_ARG_TO860 = CHECKSUM_ERROR_ARG_FROM860;
                public static final int LENGTH_ERROR_ARG_FROM860 = 0x01;
                public static final int LENGTH_ERROR_ARG_TO860 = LENGTH_ERROR_ARG_FROM860;
                public static final int INVALID_COMMAND_PARAMETERS_ARG_FROM860 = 0x03;
                public static final int INVALID_COMMAND_PARAMETERS_ARG_TO860 = INVALID_COMMAND_PARAMETERS_ARG_FROM860;
            };

            public static final int HEADER_FROM860 = 0x0a;
            public static final int HEADER_TO860 = 0xa0;
            public static final int OK_ARG_FROM860 = 0x0;
            public static final int OK_ARG_TO860 = OK_ARG_FROM860;
            public static final int CHECKSUM_ERROR_ARG_FROM860 = 0x02;
            public static final int CHECKSUM_ERROR_ARG_TO860 = CHECKSUM_ERROR_ARG_FROM860;
            public static final int LENGTH_ERROR_ARG_FROM860 = 0x01;
            public static final int LENGTH_ERROR_ARG_TO860 = LENGTH_ERROR_ARG_FROM860;
            public static final int INVALID_COMMAND_PARAMETERS_ARG_FROM860 = 0x03;
            public static final int INVALID_COMMAND_PARAMETERS_ARG_TO860 = INVALID_COMMAND_PARAMETERS_ARG_FROM860;
        };



        /**
         * Arguments of the HEADER_FROM860 connection frame that rcvProcessForConnectionStatus
         * understands: status request, and entering or leaving the mode that sets debugOn.
         */
        public static final int MODE_REQUEST_CONNECTION_STATUS_ARG_FROM860 = 0x1;
        public static final int HEADER_FROM860 = 0x1;
        public static final int SYSTEM_INFORMATION_HEADER_FROM860 = 0x02;
        public static final int SMARTPHONE_INFORMATION_HEADER_TO860 = 0x20;
        public static final int MODE_ENTER_DEBUGGING_MODE_ARG_FROM860 = 0xf1;
        public static final int MODE_EXIT_DEBUGGING_MODE_ARG_FROM860 = 0xf2;
        /**
         * Payload argument of the connection frame: sendStartSignal sends ARG_CONNECTED_TO860 and
         * sendStopSignal sends ARG_DISCONNECTED_TO860.
         */
        public static final int ARG_CONNECTED_TO860 = 0x01;
        public static final int ARG_DISCONNECTED_TO860 = 0x02;
        public static final int HEADER_TO860 = 0x10;
    };


    /**
     * Header values of CMD.CLOCK_MODE frames; rcvValidProcessForClock accepts both incoming
     * headers only with no arguments.
     */
    public final class ClockMode{
        public static final int CLOCK_DISPLAY_HEADER_FROM860 = 0x01;
        public static final int CLOCK_REQUEST_HEADER_FROM860 = 0x02;
        public static final int CLOCK_TIME_HEADER_TO860 = 0x10;
   }

    /**
     * Header and argument bytes for CMD.MAIN_MODE frames, read by rcvProcessForMainMode and
     * rcvValidProcessForMainMode. Several header values here are shared with volume and mute,
     * which receivedPacketProcess routes to their own handlers before the general main-mode
     * handler.
     */
    public final class MainMode{
        public static final int HEADER_FROM860 = 0x01;
        public static final int ARG_RADIO_MODE_FROM860 = 0x01;
        public static final int ARG_SDCARD_MODE_FROM860 = 0x02;
        public static final int ARG_USB_MODE_FROM860 = 0x03;
        public static final int ARG_CD_MODE_FROM860 = 0x04;
        public static final int ARG_HANDSFREE_MODE_FROM860 = 0x05;
        public static final int ARG_A2DP_FROM860 = 0x06;
        public static final int ARG_AUX_MODE_FROM860 = 0x07;
        public static final int ARG_SETTING_MODE_FROM860 = 0x08;
        public static final int ARG_IPOD_SMART_MODE_FROM860 = 0x09;
        public static final int ARG_IPOD_PLAY_MODE_FROM860 = 0x0a;
        public static final int ARG_SMARTPHONE_MODE_FROM860 = 0x0a;
        /**
         * Each of these on/off headers takes one argument, 1 for on and 2 for off, checked by the
         * main-mode validator.
         */
        public static final int SLEEP_HEADER_FROM860 = 0x06;
        public static final int SLEEP_ARG_ON_FROM860 = 0x01;
        public static final int SLEEP_ARG_OFF_FROM860 = 0x02;
        public static final int TIMER_HEADER_FROM860 = 0x07;
        public static final int TIMER_ARG_ON_FROM860 = 0x01;
        public static final int TIMER_ARG_OFF_FROM860 = 0x02;
        public static final int DISPLAY_HEADER_FROM860 = 0x08;
        public static final int DISPLAY_ARG_ON_FROM860 = 0x01;
        public static final int DISPLAY_ARG_OFF_FROM860 = 0x02;
        public static final int POWER_HEADER_FROM860 = 0x09;
        public static final int POWER_ARG_ON_FROM860 = 0x01;
        public static final int POWER_ARG_OFF_FROM860 = 0x02;
        public static final int ALARM_HEADER_FROM860 = 0x0b;
        public static final int ALARM_ARG_ON_FROM860 = 0x01;
        public static final int ALARM_ARG_OFF_FROM860 = 0x02;
        public static final int ARG_AUX2_MODE_FROM860 = 0x0b;
        public static final int ARG_POWER_OFF_FROM860 = 0x0c;
        public static final int ARG_ACC_OFF_FROM860 = 0x0d;
        public static final int ARG_LANGUAGE_SETTING_FROM860 = 0x0e;
        public static final int ARG_POP_UP_FROM860 = 0x0f;
        public static final int ARG_ALARM_SETTING_MODE_FROM860 = 0x12;
        public static final int ARG_POWER_ON_FROM860 = 0x11;
        public static final int ARG_TIMER_SETTING_FROM860 = 0x10;
        public static final int ARG_SYSTEM_OFF_FROM860 = 0x13;
        public static final int MAX_ARG_FROM860 = 0x14;
        /**
         * Volume frames carry two arguments, the current and the maximum volume, read by
         * rcvProcessForVolumeSetting.
         */
        public static final int VOLUME_HEADER_FROM860 = 0x02;
        public static final int VOLUME_HEADER_TO860 = 0x30;
        public static final int SLEEP_TIME_HEADER_FROM860 = 0x0a;
        public static final int SLEEP_TIME_HEADER_TO860 = 0x50;
        public static final int TOUCHED_POSITION_HEADER_TO860 = 0x40;
        public static final int TOUCHED_POSITION_ARG_POWER_TO860 = 0x01;
        public static final int TOUCHED_POSITION_ARG_SLEEP_TO860 = 0x02;
        public static final int TOUCHED_POSITION_ARG_TIMER_TO860 = 0x03;
        public static final int TOUCHED_POSITION_ARG_DISPLAY_TO860 = 0x04;
        public static final int TOUCHED_POSITION_ARG_ALARM_TO860 = 0x05;

        /**
         * Arguments of the outgoing mode-change header.
         */
        public final class ModeChange{
            public static final int HEADER_TO860 = 0x10;
            public static final int ARG_RADIO_MODE_TO860 = 0x01;
            public static final int ARG_SDCARD_MODE_TO860 = 0x02;
            public static final int ARG_USB_MODE_TO860 = 0x03;
            public static final int ARG_CD_MODE_TO860 = 0x04;
            public static final int ARG_HANDSFREE_MODE_TO860 = 0x05;
            public static final int ARG_A2DP_MODE_TO860 = 0x06;
            public static final int ARG_AUX_MODE_TO860 = 0x07;
            public static final int ARG_SETTING_MODE_TO860 = 0x08;
            public static final int ARG_IPOD_MODE_TO860 = 0x09;
            public static final int ARG_IPOD_MASTER_MODE_TO860 = 0x0a;
            public static final int ARG_AUX2_MODE_TO860 = 0x0b;
            public static final int ARG_LANGUAGE_SETTING_MODE_TO860 = 0x0c;
            public static final int ARG_TIMER_SETTING_MODE_TO860 = 0x0d;
            public static final int ARG_ALARM_SETTING_MODE_TO860 = 0x0e;
            public static final int ARG_USER_EQ_MODE_IN_TO860 = 0x0f;
            public static final int ARG_USER_EQ_MODE_OUT_TO860 = 0x10;
            public static final int ARG_MAIN_MODE_TO860 = 0x11;
            public static final int ARG_APD_MODE_TO860 = 0x13;
            public static final int ARG_COLOR_MODE_TO860 = 0x14;
            public static final int MAX_ARG_TO860 = ARG_MAIN_MODE_TO860;
        }

        /**
         * Bit masks over the first argument of the possible-media frame, one bit per source, so
         * several can be set at once. rcvProcessForMainMode reads only the USB bit, 0x04, to
         * enable or disable the USB button; AUX2 is flagged in the second argument instead.
         */
        public final class PossibleMediaMode{
            public static final int HEADER_FROM860 = 0x04;
            public static final int RADIO_MODE_ARG1_FROM860 = 0x01;
            public static final int SDCARD_MODE_ARG1_FROM860 = 0x02;
            public static final int USB_MODE_ARG1_FROM860 = 0x04;
            public static final int CD_MODE_ARG1_FROM860 = 0x08;
            public static final int HANDSFREE_MODE_ARG1_FROM860 = 0x10;
            public static final int A2DP_MODE_ARG1_FROM860 = 0x20;
            public static final int AUX_MODE_ARG1_FROM860 = 0x40;
            public static final int IPOD_PLAY_MODE_ARG1_FROM860 = 0x80;
            public static final int AUX2_MODE_ARG2_FROM860 = 0x01;
        }

        /**
         * Single-bit masks, so several options can be combined in one argument byte.
         */
        public final class SystemOption{
            public static final int HEADER_FROM860 = 0x05;
            public static final int NO_DECK_FROM860 = 0x01;
            public static final int DISABLE_RDS_FROM860 = 0x02;
            public static final int DISABLE_AUX_FROM860 = 0x04;
        }

        /**
         * Mute frames take one argument: 1 turns mute on and 2 turns it off, in both directions.
         */
        public final class Mute{
            public static final int HEADER_FROM860 = 0x03;
            public static final int ARG_MUTE_ON_FROM860 = 0x01;
            public static final int ARG_MUTE_OFF_FROM860 = 0x02;
            public static final int ARG_MUTE_ON_TO860 = 0x01;
            public static final int ARG_MUTE_OFF_TO860 = 0x02;
            public static final int MUTE_HEADER_TO860 = 0x20;
        }

        /**
         * Incoming APD frames carry two arguments that rcvProcessForMainMode stores as the APD
         * setting and the APD time setting.
         */
        public final class APD_mode_from{
            public static final int HEADER_FROM860 = 0x0c;
            public static final int ARG_OFF_MODE_FROM860 = 0x01;
            public static final int ARG_CLOCK_MODE_FROM860 = 0x02;
            public static final int ARG_POWER_SAVE_MODE_FROM860 = 0x03;
        }

        public final class APD_mode_to{
            public static final int HEADER_TO860 = 0x60;
            public static final int ARG_OFF_MODE_TO860			= 0x01;
            public static final int ARG_CLOCK_MODE_TO860			= 0x02;
            public static final int ARG_POWER_SAVE_MODE_TO860                     = 0x03;
        }
    }


    /**
     * Headers of CMD.PLAYING_MODE frames. The play/pause argument is 0 for playing and 1 for
     * paused, unlike the 1/2 on/off scheme used by the main-mode headers.
     */
    public final class  PlayingMode{
        public static final int PLAY_PAUSE_HEADER_FROM860 = 0x01;
        public static final int PLAY_PAUSE_ARG_PLAY_FROM860 =  0;
        public static final int PLAY_PAUSE_ARG_PAUSE_FROM860 =  1;
        public static final int PLAY_PAUSE_HEADER_TO860       =0x10;
        public static final int PLAY_PAUSE_ARG_PLAY_TO860    =   0;
        public static final int PLAY_PAUSE_ARG_PAUSE_TO860   =   1;
        public static final int FILENAME_HEADER_FROM860 =   2;
        public static final int TIME_HEADER_FROM860     =   3;
        public static final int LIST_NUM_HEADER_FROM860  =  0x04;
        public static final int NEXT_BACK_HEADER_TO860  =  0x30;
        public static final int NEXT_BACK_ARG_NEXT_TO860  = 0x01;
        public static final int NEXT_BACK_ARG_BACK_TO860  =  0x02;
        public static final int SEEK_TIME_HEADER_TO860 =  0x20;
    }

    /**
     * Headers of CMD.SD_USB_CD_MODE frames. Incoming name and list entries begin with a media type
     * byte from 1 to 3 followed by a two-byte index; the ARG_SIZE constants are the two argument
     * lengths accepted for each.
     */
    public final   class SDUSBCDMode{
        public static final int FILELIST_HEADER_FROM860 = 0x04;

        /**
         * Accepted argument lengths of a flat-list entry: type byte, two index bytes, then 32 or
         * 62 name bytes.
         */
        public static final int FILELIST_HEADER_FROM860_ARG_SIZE = 35;
        public static final int FILELIST_HEADER_FROM860_ARG_SIZE2 = 65;
        public static final int FILELIST_SD_TYPE_FROM860 = 0x01;
        public static final int FILELIST_USB_TYPE_FROM860 = 0x02;
        public static final int FILELIST_CD_TYPE_FROM860 = 0x03;

        public static final int FILENAME_HEADER_FROM860 = 0x01;
        public static final int FILENAME_PARENT_FOLDER_ARG_FROM860 = 0x01;
        public static final int FILENAME_SUB_FOLDER_ARG_FROM860 = 0x02;
        public static final int FILENAME_FILE_ARG_FROM860 = 0x03;
        /**
         * Accepted argument lengths of a folder-tree entry: type byte, two index bytes, a kind
         * byte, then 32 or 61 name bytes.
         */
        public static final int FILENAME_HEADER_FROM860_ARG_SIZE = 36;
        public static final int FILENAME_HEADER_FROM860_ARG_SIZE2 = 65;

        public static final int FILE_SELECTION_FROM860 = 0x02;

        /**
         * Outgoing headers; rcvProcessForFileList itself sends PAGE_UPDOWN_HEADER_TO860 with
         * PAGE_UPDOWN_ARG_GOTO_PLAY_MODE_TO860 after a file has been chosen.
         */
        public static final int SELECTED_LINE_HEADER_TO860 = 0x10;
        public static final int PAGE_UPDOWN_HEADER_TO860 = 0x20;
        public static final int PAGE_UPDOWN_ARG_PREVIOUS_PAGE_TO860 = 0x01;
        public static final int PAGE_UPDOWN_ARG_NEXT_PAGE_TO860      = 0x02;
        public static final int PAGE_UPDOWN_ARG_MOVEUP_PARENT_FOLDER_TO860 = 0x03;
        public static final int PAGE_UPDOWN_ARG_GOTO_NAVI_MODE_TO860 = 0x10;
        public static final int PAGE_UPDOWN_ARG_GOTO_PLAY_MODE_TO860 = 0x11;
        public static final int SELECTED_FILEINDEX_HEADER_TO860 = 0x30;

        public static final int FILELIST_BAD_LIST_REQUEST_HEADER_TO860 = 0x80;

        public static final int INDEX_NUMBER_SELECTED_FROM860    =         0x03;
        public static final int FILELIST_INFORMATION_HEADER_TO860 = 0x50;
        public static final int FILELIST_INFORMATION_SD_ARG_TO860  =    0x01;
        public static final int FILELIST_INFORMATION_USB_ARG_TO860 =    0x02;
        public static final int FILELIST_INFORMATION_CD_ARG_TO860 =    0x03;
        public static final int SELECTED_INDEX_NUMBER_HEADER_TO860 =    0x40;
        /**
         * Media-info frame: type byte, 16-bit total file count and 16-bit media signature, read by
         * rcvProcessForFileList.
         */
        public static final int MEDIATYPE_HEADER_FROM860           =           0x05;
        public static final int FOLDER_TOTAL_LIST_NUMBER_HEADER_FROM860    = 0x06;
    }

    /**
     * Constants for CMD.SEG_DISPLAY_MODE frames. The indicator flags frame has two arguments, an
     * on byte and a blink byte, and each indicator uses the same bit in both.
     */
    public final class SegDisplay{
        public static final int SEG_DISPLAY_HEADER_FLAGS = 0x01;

        public static final int ARG_ST_FROM860 = 0x01;
        public static final int ARG_LOC_FROM860 = 0x02;
        public static final int ARG_REG_FROM860 = 0x04;
        public static final int ARG_EON_FROM860 = 0x08;
        public static final int ARG_TP_FROM860 = 0x10;
        public static final int ARG_TA_FROM860 = 0x20;
        public static final int ARG_PTY_FROM860 = 0x40;
        public static final int ARG_AF_FROM860 = 0x80;

        public static final int EQ_HEADER_FROM860 = 0x02;

        public static final int EQ_NORMAL           = 0;
        public static final int EQ_ROCK             = 1;
        public static final int EQ_POP              = 2;
        public static final int EQ_JAZZ             = 3;
        public static final int EQ_CLASS            = 4;
        public static final int EQ_FLAT              =5;
        public static final int MAX_EQ               =5;

        /**
         * Bits of the EQ status frame's second argument that rcvProcessForSegDisplay turns into a
         * repeat, shuffle or intro mode; the folder bit selects the folder variant.
         */
        public static final int EQ_REPEAT_ARG2_FROM860 = 0x80;
        public static final int EQ_FOLDER_ARG2_FROM860 = 0x40;
        public static final int EQ_SHUFFLE_ARG2_FROM860 = 0x20;
        public static final int EQ_INTRO_ARG2_FROM860 = 0x10;
        public static final int EQ_AMS_ARG2_FROM860 = 0x08;

        /**
         * Values of the one argument of the main-flag frame, each mapped to a Main enable-flag
         * message.
         */
        public static final int MAIN_FLAG_HEADER_FROM860 = 0x04;
        public static final int MAIN_FLAG_A2DP_FROM860 = 0x01;
        public static final int MAIN_FLAG_USB_FROM860 = 0x02;
        public static final int MAIN_FLAG_RADIO_FROM860 = 0x03;
        public static final int MAIN_FLAG_AUX_FROM860 = 0x04;


        /**
         * One-argument frame naming the active user EQ preset: 1 to 3 for the presets and 4 for
         * flat.
         */
        public static final int USER_EQ_HEADER_FROM860 = 0x03;
        public static final int USER_EQ_ARG_PS1_FROM860 = 1;
        public static final int USER_EQ_ARG_PS2_FROM860 = 2;
        public static final int USER_EQ_ARG_PS3_FROM860 = 3;
        public static final int USER_EQ_ARG_FLAT_FROM860 = 4;
    }

    /**
     * Constants for CMD.EQSETTING_MODE frames: preset band tables, single band values and
     * frequencies, and coefficient requests and replies.
     */
    public final class EQSettingMode{

        public final class TouchedPosition{
            public static final int HEADER_TO860 = 0x10;
            public static final int ARG_BASS_TO860 = 0x01;
            public static final int ARG_TREBLE_TO860     =   0x02;
            public static final int ARG_FADER_TO860           =         0x03;
            public static final int ARG_BALANCE_TO860    =        0x04;
            public static final int ARG_RESET_TO860           =         0x05;
            public static final int ARG_ROCK_TO860           =         0x06;
            public static final int ARG_POP_TO860             =         0x07;
            public static final int ARG_JAZZ_TO860           =         0x08;
            public static final int ARG_CLASS_TO860          =         0x09;
            public static final int ARG_FLAT_TO860            =        0x0A;
        }

        /**
         * Values that follow a continuous 0 to 5 sequence, one per sound preset.
         */
        public final class AllValues{
            public static final int HEADER_FROM860 = 0x01;
            public static final int ARG_RESET_FROM860 = 0x00;
            public static final int ARG_ROCK_FROM860   =        0x01;
            public static final int ARG_POP_FROM860   =        0x02;
            public static final int ARG_JAZZ_FROM860        =   0x03;
            public static final int ARG_CLASS_FROM860   =     0x04;
            public static final int ARG_FLAT_FROM860    =        0x05;
        }

        public static final int SETTING_DATA_HEADER_FROM860 =0x02;
        public static final int SETTING_DATA_HEADER_TO860 =0x20;


        public static final int USER_EQ_SETTING_HEADER_TO860 = 0x30;
        public static final int USER_EQ_SETTING_ARG_PS1_TO860 = 0x01;
        public static final int USER_EQ_SETTING_ARG_PS2_TO860 = 0x02;
        public static final int USER_EQ_SETTING_ARG_PS3_TO860 = 0x03;
        public static final int USER_EQ_SETTING_ARG_SAVE_PS1_TO860 = 0x04;
        public static final int USER_EQ_SETTING_ARG_SAVE_PS2_TO860 = 0x05;
        public static final int USER_EQ_SETTING_ARG_SAVE_PS3_TO860 = 0x06;
        public static final int USER_EQ_SETTING_ARG_RESET_TO860 = 0x07;


        /**
         * Seven-band frame: eight arguments, a preset selector followed by seven band values,
         * handled in rcvProcessForEQSettingMode.
         */
        public static final int USER_EQ_7BAND_HEADER_FROM860 = 0x03;

        public static final int USER_EQ_7BAND_ARG1_FLAT_FROM860 = 0x00;
        public static final int USER_EQ_7BAND_ARG1_DEFAULT_FLAT_FROM860 = 0x00;
        public static final int USER_EQ_7BAND_ARG1_PS1_FROM860     =    0x01;
        public static final int USER_EQ_7BAND_ARG1_PS2_FROM860      =  0x02;
        public static final int USER_EQ_7BAND_ARG1_PS3_FROM860      =   0x03;

        /**
         * Band-value frame: two arguments, a band number 1 to 7 and the value for that band.
         */
        public static final int USER_EQ_BAND_SETTING_HEADER_FROM860               =0x04;
        public static final int USER_EQ_BAND_SETTING_ARG1_1BAND_FROM860         =0x01;
        public static final int USER_EQ_BAND_SETTING_ARG1_2BAND_FROM860        = 0x02;
        public static final int USER_EQ_BAND_SETTING_ARG1_3BAND_FROM860        = 0x03;
        public static final int USER_EQ_BAND_SETTING_ARG1_4BAND_FROM860        = 0x04;
        public static final int USER_EQ_BAND_SETTING_ARG1_5BAND_FROM860        = 0x05;
        public static final int USER_EQ_BAND_SETTING_ARG1_6BAND_FROM860        = 0x06;
        public static final int USER_EQ_BAND_SETTING_ARG1_7BAND_FROM860        = 0x07;

        public static final int USER_EQ_BAND_SETTING_HEADER_TO860           = 0x40;
        public static final int USER_EQ_BAND_SETTING_ARG1_1BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_1BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_2BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_2BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_3BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_3BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_4BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_4BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_5BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_5BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_6BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_6BAND_FROM860;
        public static final int USER_EQ_BAND_SETTING_ARG1_7BAND_TO860          =  USER_EQ_BAND_SETTING_ARG1_7BAND_FROM860;

        /**
         * Band-frequency frame: three arguments, a band number and a big-endian 16-bit frequency.
         */
        public static final int USER_EQ_BAND_FREQ_SETTING_HEADER_FROM860            =0x05;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_1BAND_FROM860        =0x01;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_2BAND_FROM860        =0x02;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_3BAND_FROM860        =0x03;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_4BAND_FROM860        =0x04;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_5BAND_FROM860        =0x05;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_6BAND_FROM860        =0x06;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_7BAND_FROM860        =0x07;


        public static final int USER_EQ_BAND_FREQ_SETTING_HEADER_TO860        =0x50;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_1BAND_TO860  =   USER_EQ_BAND_FREQ_SETTING_ARG1_1BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_2BAND_TO860  =   USER_EQ_BAND_FREQ_SETTING_ARG1_2BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_3BAND_TO860         = USER_EQ_BAND_FREQ_SETTING_ARG1_3BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_4BAND_TO860       =  USER_EQ_BAND_FREQ_SETTING_ARG1_4BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_5BAND_TO860        =  USER_EQ_BAND_FREQ_SETTING_ARG1_5BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_6BAND_TO860         =  USER_EQ_BAND_FREQ_SETTING_ARG1_6BAND_FROM860;
        public static final int USER_EQ_BAND_FREQ_SETTING_ARG1_7BAND_TO860      =   USER_EQ_BAND_FREQ_SETTING_ARG1_7BAND_FROM860;


        public static final int USER_EQ_BAND_TOTAL_FREQ_SETTING_HEADER_TO860    =0x60;
        /**
         * Coefficient request and reply headers. A single request carries a gain and a 16-bit
         * frequency and is answered with 15 bytes; the all-band request carries 21 bytes and is
         * answered with 105, three bytes per coefficient.
         */
        public static final int USER_EQ_REQ_COEF_FROM860                                            =6;
        public static final int USER_EQ_REQ_COEF_ALL_FROM860                                        =7;
        public static final int USER_EQ_RESPONSE_COEF_TO860                                     =112;
        public static final int USER_EQ_RESPONSE_COEF_ALL_TO860                                 =128;
    }

    /**
     * One-argument frame choosing between the folder-tree list and the flat file list;
     * rcvProcessForFolderNaviSetting stores the choice in GlobalData.
     */
    public final class FolderNaviSettingMode{
        public static final int HEADER_FROM860 = 1;
        public static final int FULL_NAVI_FOLDER_STRUCTURE_ARG_FROM860 = 1;
        public static final int FILE_NAVI_FOLDER_STRUCTURE_ARG_FROM860      = 2;
        public static final int HEADER_TO860 = 0x10;
        public static final int FULL_NAVI_FOLDER_STRUCTURE_ARG_TO860 = 1;
        public static final int FILE_NAVI_FOLDER_STRUCTURE_ARG_TO860            = 2;
    }

    /**
     * Incoming tuner settings are one argument of combinable bits: ST 1, LOC 2, AMS 4.
     */
    public final class TunerSettingMode{
        public static final int HEADER_FROM860 = 1;
        public static final int ST_ARG_FROM860  =        1;
        public static final int LOC_ARG_FROM860  =       2;
        public static final int AMS_ARG_FROM860  =       4;
        public static final int HEADER_TO860 = 0x10;
        public static final int TOUCHED_POSITION_ST_ARG_TO860  =        1;
        public static final int TOUCHED_POSITION_LOC_ARG_TO860  =       2;
        public static final int TOUCHED_POSITION_AMS_ARG_TO860  =       3;
    }

    public final class TunerMode{

        /**
         * Arguments of the outgoing tuner key header.
         */
        public final class Values{
            public static final int HEADER_TO860           =   0x10;
            public static final int ARG_PRESET1_TO860       =       0x01;
            public static final int ARG_PRESET2_TO860        =      0x02;
            public static final int ARG_PRESET3_TO860      =        0x03;
            public static final int ARG_PRESET4_TO860      =        0x04;
            public static final int ARG_PRESET5_TO860      =        0x05;
            public static final int ARG_PRESET6_TO860        =      0x06;
            public static final int ARG_BAND_TO860     =            0x07;
            public static final int ARG_NEXT_TO860       =          0x08;
            public static final int ARG_BACK_TO860        =         0x09;
            public static final int ARG_SEARCH_UP_TO860      =      0x0a;
            public static final int ARG_SEARCH_DOWN_TO860    =      0x0b;
            public static final int MAX_ARG           =         ARG_SEARCH_DOWN_TO860;
        }

        /**
         * Band and preset frame: 41 arguments made of a 4-character band name, six 6-character
         * presets and a frequency unit byte.
         */
        public static final int BAND_AND_ALLPRESETS_HEADER_FROM860   = 0x01;

        public static final int CURRENT_FREQ_HEADER_FROM860          =        0x02;

        /**
         * PTY name frame: eight name characters then a normal or blink flag.
         */
        public static final int PTYNAME_HEADER_FROM860               =        0x03;
        public static final int PTYNAME_NORMAL_ARG_FROM860          =        0x01;
        public static final int PTYNAME_BLINK_ARG_FROM860       =    0x02;

        public static final int SEARCH_TYPE_HEADER_FROM860         =     0x04;

        /**
         * One-argument traffic state frame; both values are accepted without any action.
         */
        public static final int TRAFFIC_STATE_HEADER_FROM860      =        0x06;
        public static final int TRAFFIC_STATE_OFF_ARG_FROM860      =     0x01;
        public static final int TRAFFIC_STATE_ON_ARG_FROM860       =     0x02;

        public static final int DISPLAY_SEEK_HEADER_FROM860       =    0x07;

        public static final int HEADER_STORING_PRESET_TO860       =  0x20;
        /**
         * Values of the unit byte at argument 40 of the band and preset frame.
         */
        public static final int FREQUENCY_UINT_KHZ_ARG_FROM860    =   0x02;
        public static final int FREQUENCY_UNIT_MHZ_ARG_FROM860      =  0x01;
    }


    /**
     * Constants for CMD.PLAYSETTING_MODE frames: playback repeat and shuffle modes, and A2DP
     * remote keys.
     */
    public final class PlaySettingMode {
        /**
         * The VALUE header's argument picks a repeat or shuffle mode; the A2DP play header's
         * argument is a track or play/pause key, with its own numbering.
         */
        public final class Value {
            public static final int VALUE_HEADER_FROM860 = 1;
            public static final int VALUE_HEADER_TO860 = 0x10;
            public static final int NEXT_TRACK_ARG_FROM860 = 1;
            public static final int BACK_TRACK_ARG_FROM860 = 2;
            public static final int PLAY_PAUSE_ARG_FROM860 = 3;
            public static final int REPEAT_TRACK_ARG_FROM860 = 1;
            public static final int REPEAT_TRACK_ARG_TO860 = REPEAT_TRACK_ARG_FROM860;
            public static final int REPEAT_FOLDER_ARG_FROM860 = 2;
            public static final int REPEAT_FOLDER_ARG_TO860 = REPEAT_FOLDER_ARG_FROM860;
            public static final int SHUFFLE_ALL_ARG_FROM860 = 3;
            public static final int SHUFFLE_ALL_ARG_TO860 = SHUFFLE_ALL_ARG_FROM860;
            public static final int SHUFFLE_FOLDER_ARG_FROM860 = 4;
            public static final int SHUFFLE_FOLDER_ARG_TO860 = SHUFFLE_FOLDER_ARG_FROM860;
            public static final int INTRO_ALL_ARG_FROM860 = 5;
            public static final int INTRO_ALL_ARG_TO860 = INTRO_ALL_ARG_FROM860;
            public static final int INTRO_FOLDER_ARG_FROM860 = 6;
            public static final int INTRO_FOLDER_ARG_TO860 = INTRO_FOLDER_ARG_FROM860;
            public static final int RESET_ARG_FROM860 = 7;
            public static final int RESET_ARG_TO860 = RESET_ARG_FROM860;
            public static final int REPEAT_OFF_ARG_FROM860 = 8;
            public static final int REPEAT_OFF_ARG_TO860 = REPEAT_OFF_ARG_FROM860;
            public static final int SHUFFLE_RPT_ONE_ARG_FROM860 = 9;
            public static final int SHUFFLE_RPT_ONE_ARG_TO860 = SHUFFLE_RPT_ONE_ARG_FROM860;
            public static final int SHUFFLE_RPT_ALL_ARG_FROM860 = 10;
            public static final int SHUFFLE_RPT_ALL_ARG_TO860 = SHUFFLE_RPT_ALL_ARG_FROM860;
            public static final int A2DP_PLAY_HEADER_FROM860   = 2;
            public static final int A2DP_REPEAT_HEADER_FROM860 = 3;
            public static final int A2DP_SHUFFLE_ARG_FROM860 = 3;
            public static final int A2DP_REPEAT_ARG_FROM860 = 1;
        }

        /**
         * The A2DP repeat/shuffle header has the same value, 3, as
         * Value.A2DP_REPEAT_HEADER_FROM860, and the handler tests this class's constants.
         */
        public final class A2dp_Repeat_Shuffle {
            public static final int VALUE_HEADER_FROM860 = 3;
            public static final int A2DP_REPEAT_ARG_FROM860 = 1;
            public static final int A2DP_SHUFFLE_ARG_FROM860 = 3;
        }
    }


    /**
     * Both incoming color headers carry five arguments: red, green, blue, brightness and color
     * mode.
     */
    public final class ColorMode{
        public static final int COLOR_HEADER_FROM860 = 1;
        public static final int COLOR_HEADER_TO860      = 0x10;
        public static final int COLOR_MODE_CHANGE_HEADER_FROM860    = 2;
    }

    /**
     * Constants for CMD.RDSSETTING_MODE frames.
     */
    public final class RDSSettingMode{

        public final class TouchedPosition{
            public static final int HEADER_TO860 = 0x10;
            public static final int AF_ARG_TO860 = 0x01;
            public static final int PTY_ARG_TO860    =   0x02;
            public static final int TA_ARG_TO860           =         0x03;
            public static final int REGION_ARG_TO860   =        0x06;
            public static final int EON_ARG_TO860           =         0x05;
            public static final int ALARM_ARG_TO860        =    0x07;
            public static final int TA_VOLUME_ARG_TO860         = 0x09;
            public static final int PTY_SETTING_ARG_TO860   =         0x0A;
        }

        /**
         * Single-bit masks, so all these flags can be combined in one argument byte.
         */
        public final class AllFlags{
            public static final int HEADER_FROM860 = 0x01;
            public static final int ARG_TP_FROM860 = 0x10;
            public static final int ARG_EON_FROM860  =   0x08;
            public static final int ARG_REG_FROM860  =   0x04;
            public static final int ARG_ALARM_FROM860   =        0x02;
            public static final int ARG_AF_FROM860      =       0x80;
            public static final int ARG_PTY_FROM860       =     0x40;
            public static final int ARG_TA_FROM860      = 0x20;
        }

        public final class RadioSetting{
            public static final int HEADER_FROM860 = 0x07;
            public static final int MESSAGE_MONO_ARG_FROM860 = 0x01;
            public static final int MESSAGE_ST_ARG_FROM860    =   0x00;
        }

        public static final int PTY_SETTING_HEADER_FROM860 = 0x03;
        public static final int TA_VOLUME_HEADER_FROM860 = 0x02;
        public static final int TA_VOLUME_HEADER_TO860 = 0x20;
        public static final int PTY_SEL_HEADER_TO860 = 0x30;
    }
    /**
     * Constants for CMD.SETTING_MODE frames. Incoming 3D sound and EQ frames carry one argument;
     * rcvProcessForSettingMode maps them to GlobalData state.
     */
    public final class SettingMode{
        public static final int HEADER_TO860 = 0x10;
        public static final int ARG_EQ_TO860 = 0x01;
        public static final int ARG_RDS_TO860   =     0x02;
        public static final int ARG_PLAY_TO860   =     0x03;
        public static final int ARG_FULL_EASY_NAVI_TO860   =    0x04;
        public static final int ARG_TUNER_SETTING_TO860   =     0x05;
        public static final int ARG_USER_EQ_TO860       =   0x06;
        public static final int ARG_PRESET1_EQ_TO860   =        0x07;
        public static final int ARG_PRESET2_EQ_TO860         =  0x08;
        public static final int ARG_PRESET3_EQ_TO860     =      0x09;
        public static final int ARG_FLAT_TO860           =      0x0a;
        public static final int ARG_3D_SOUND_TO860      =       0x0b;
        public static final int ARG_RESET_TO860     =           0x0c;
        public static final int DIMMER_HEADER_TO860  =          0x30;
        public static final int EQ_HEADER_FROM860 = 0x02;
        public static final int EQ_ARG_FLAT_FROM860   =        0x01;
        public static final int EQ_ARG_PS1_FROM860   =        0x02;
        public static final int EQ_ARG_PS2_FROM860     =      0x03;
        public static final int EQ_ARG_PS3_FROM860     =      0x04;
        public static final int SOUND_3D_HEADER_FROM860 = 0x01;
        public static final int SOUND_3D_ARG_ON_FROM860  =       0x01;
        public static final int SOUND_3D_ARG_OFF_FROM860  =       0x02;
    }

    /**
     * Header pairs for timer-setting frames, one incoming and one outgoing value per setting.
     */
    public final class TimerSettingMode{
         public static final int SLEEP_TIME_HEADER_FROM860 = 0x01;
         public static final int SLEEP_TIME_HEADER_TO860 = 0x10;
         public static final int TIMER_HEADER_FROM860 = 0x02;
         public static final int TIMER_HEADER_TO860 = 0x20;
         public static final int BALANCE_HEADER_FROM860 = 0x03;
         public static final int BALANCE_HEADER_TO860 = 0x30;
         public static final int SPEAKER_WATT_HEADER_FROM860 = 0x04;
         public static final int SPEAKER_WATT_HEADER_TO860 = 0x40;
    }


    /**
     * Constants for CMD.ALARMSETTING_MODE frames. The day argument is a bit set: bit 0 for a
     * single alarm and bits 1 to 7 for Monday to Sunday, so 0x42 means Monday and Saturday.
     */
    public final class AlarmSettingMode{
        public static final int ALARM_TIME_HEADER_FROM860 = 0x01;
        public static final int ALARM_TIME_HEADER_TO860 = 0x10;
        public static final int ALARM_TIME_ARG3_ONLY_ONE_FROM860 = 0x1;
        public static final int ALARM_TIME_ARG3_MONDAY_FROM860 = 0x02;
        public static final int ALARM_TIME_ARG3_TUESDAY_FROM860 = 0x04;
        public static final int ALARM_TIME_ARG3_WEDNESDAY_FROM860 = 0x08;
        public static final int ALARM_TIME_ARG3_THURSDAY_FROM860 = 0x10;
        public static final int ALARM_TIME_ARG3_FRIDAY_FROM860 = 0x20;
        public static final int ALARM_TIME_ARG3_SATURDAY_FROM860 = 0x40;
        public static final int ALARM_TIME_ARG3_SUNDAY_FROM860 = 0x80;
        /**
         * Values of the alarm source argument.
         */
        public static final int ALARM_TIME_ARG4_SOURCE_USB_FROM860 = 0x01;
        public static final int ALARM_TIME_ARG4_SOURCE_FM_FROM860 = 0x02;
        public static final int ALARM_TIME_ARG4_SOURCE_AUX_FROM860 = 0x03;
        public static final int ALARM_TIME_MODE_CHANGE_HEADER_FROM860 = 0x02;
    }


    /**
     * Language codes, with the same value in both directions.
     */
    public final class LanguageSettingMode{
        public static final int HEADER_FROM860 = 0x01;
        public static final int HEADER_TO860 = 0x10;
        public static final int KOREAN_ARG_FROM860 = 0x01;
        public static final int KOREAN_ARG_TO860                 = KOREAN_ARG_FROM860;
        public static final int TRADITIONAL_CHINESE_ARG_FROM860 = 0x03;
        public static final int TRADITIONAL_CHINESE_ARG_TO860              = TRADITIONAL_CHINESE_ARG_FROM860;
        public static final int SIMPLIFIED_CHINESE_ARG_FROM860   =     0x02;
        public static final int SIMPLIFIED_CHINESE_ARG_TO860                = SIMPLIFIED_CHINESE_ARG_FROM860;
        public static final int JAPANESE_ARG_FROM860                  = 0x04;
        public static final int JAPANESE_ARG_TO860                               = JAPANESE_ARG_FROM860;
        public static final int ARABIC_ARG_FROM860                    = 0x05;
        public static final int ARABIC_ARG_TO860                                 = ARABIC_ARG_FROM860;
        public static final int WESTERN_EUROPE_ARG_FROM860                    = 0x06;
        public static final int WESTERN_EUROPE_ARG_TO860                                 = WESTERN_EUROPE_ARG_FROM860;
        public static final int CENTRAL_EUROPE_ARG_FROM860                    = 0x07;
        public static final int CENTRAL_EUROPE_ARG_TO860                                 = CENTRAL_EUROPE_ARG_FROM860;
        public static final int RUSSIAN_ARG_FROM860                    = 0x08;
        public static final int RUSSIAN_ARG_TO860                                 = RUSSIAN_ARG_FROM860;
    }

    public static final int FILE_SEARCH_MODE_FILENAME_TO860         =       0x10;



    /**
     * A sent frame kept in sendPackets until its ACK arrives. data holds the whole frame, sync
     * bytes and checksum included, so a retry can write it again unchanged with the same
     * signature.
     */
    public class TNN860CmdPacket{
        int data[];
        int dataSignature;
        int dataLen;
        int retry;
        long sentDate;
        boolean completed;
        /**
         * Copies the first len entries of packet, so later changes to the caller's buffer do not
         * alter what a resend writes.
         */
        TNN860CmdPacket(int packet[], int len, int signature){
            data = new int[len];
            System.arraycopy(packet, 0, data, 0, len);
            dataLen = len;
            dataSignature = signature;
            retry = 0;
        }
    };


    /**
     * A time-stamped copy of a run of byte values, used for received chunks, send-queue entries
     * and frames cut by getPacket. With a null packet the array stays zero-filled, which getPacket
     * uses as an empty destination for copyPacket.
     */
    class PacketData{
        int data[];
        int dataLength;
        long date;
        PacketData( int packet[], int packetLength){
            data = new int[packetLength];
            if(data != null){
                dataLength = packetLength;
                // The timestamp lets insertPacket move deferred chunks into the ring buffer in
                // arrival order.
                date = System.currentTimeMillis();
                if(packet != null)
                    System.arraycopy(packet, 0, data, 0, packetLength);
            }
        }
    };
    /**
     * Ring buffer of received byte values, one int per byte, with a side list for chunks that do
     * not fit yet. readPosition and writePostion wrap at MAX_BUFFER_SIZE and dataLength counts the
     * unread entries between them. The synchronized methods and the callers that lock the queue
     * object share one monitor, so the insert timer and the receive thread do not change the
     * indexes at the same time.
     */
    class ReceivedPacketQueue{
        static final int MAX_BUFFER_SIZE = 0x100000;
        int data[];
        int readPosition;
        int writePostion;
        int dataLength;
        /**
         * Chunks waiting for room. While this list is non-empty every new chunk is appended here
         * too, so bytes keep their arrival order in the ring.
         */
        ArrayList<PacketData> readyPackets;
        Timer insertPacketTimer;

        ReceivedPacketQueue(){
            insertPacketTimer = null;
            readPosition = 0;
            writePostion = 0;
            dataLength = 0;
            readyPackets = new ArrayList<PacketData>();
            data = new int[MAX_BUFFER_SIZE];
        }
        /**
         * Drops unread data and deferred chunks; a running insert timer finds the list empty on
         * its next tick and cancels itself.
         */
        void reset(){
            readPosition = 0;
            writePostion = 0;
            dataLength = 0;
            readyPackets.clear();
        }
        /**
         * Copies a chunk at writePostion, splitting it at the end of the array. Example: with
         * writePostion at MAX_BUFFER_SIZE - 2 and a 5-entry chunk, two entries go to the end,
         * three to the start, and writePostion becomes 3. Callers check free space first, since
         * this method does not compare against readPosition.
         */
        void copyToWritePosition(int packet[], int packetLength){
            if(writePostion + packetLength > MAX_BUFFER_SIZE){
                // wrap around the ring buffer
                int len = MAX_BUFFER_SIZE - writePostion;
                System.arraycopy(packet, 0, data, writePostion, len);
                System.arraycopy(packet, len, data, 0, packetLength - len);
                writePostion = packetLength - len;
            }
            else{
                System.arraycopy(packet, 0, data, writePostion, packetLength);
                writePostion += packetLength;
            }
            // Reached when a chunk ends exactly at the end of the array in the non-wrapping
            // branch.
            if(writePostion >= MAX_BUFFER_SIZE)
                writePostion = 0;
            dataLength += packetLength;
        }
        /**
         * Run every 20 ms by insertPacketTimer. Each round picks the chunk with the largest
         * GlobalData.GetInterval value for its timestamp, the earliest stored one, and copies it
         * into the ring, until the list is empty or that chunk does not fit.
         */
        synchronized void insertPacket(){
            int numPacket = readyPackets.size();
            while(numPacket > 0){
                long oldestDate = 0;
                int oldestIndex = 0;
                PacketData oldestPacket = null;
                for(int i = 0;i < numPacket;i++){
                    PacketData p = readyPackets.get(i);
                    if(p != null){
                        long interval = GlobalData.GetInterval(p.date);
                        if(interval > oldestDate){
                            oldestDate = interval;
                            oldestIndex = i;
                            oldestPacket = p;
                        }
                    }
                }
                if(oldestPacket != null ){
                    if(dataLength > MAX_BUFFER_SIZE - oldestPacket.dataLength)
                        break; // no room yet: the next tick tries again
                    // The chunk is removed from the list only once it has room, so a chunk that
                    // does not fit keeps its place at the front for the next tick.
                    readyPackets.remove(oldestIndex);
                    copyToWritePosition(oldestPacket.data, oldestPacket.dataLength);
                }
                numPacket = readyPackets.size();
            }
            // Cancelling and clearing the timer here lets addPacket start a new Timer the next
            // time a chunk has to wait.
            if(readyPackets.size() == 0){
                insertPacketTimer.cancel();
                insertPacketTimer = null;
            }
        }
        /**
         * Returns true when the chunk went straight into the ring and false when it was deferred
         * to readyPackets. A chunk is deferred if it would not fit, or if older chunks are already
         * waiting, so later bytes never overtake earlier ones.
         */
        synchronized boolean addPacket( int packet[], int packetLength){
            if((dataLength > MAX_BUFFER_SIZE - packetLength) || (readyPackets.size() > 0)){
                PacketData p = new PacketData(packet, packetLength);
                if(p != null && p.data != null){
                    readyPackets.add(p);
                    if(insertPacketTimer == null){
                        insertPacketTimer = new Timer();
                        insertPacketTimer.schedule(new TimerTask(){
                            @Override
                            public void run() {
                                insertPacket();
                            }
                        }, 20, 20);
                    }
                }
                return false;
            }
            else{
                copyToWritePosition(packet, packetLength);
                return true;
            }
        }
        /**
         * True when pos and the next index, wrapping from the last slot to 0, both hold 0xff, the
         * start of a frame. Positions outside the array give false.
         */
        boolean checkPacketSync(int pos){
            boolean result = false;
            if( (pos >= 0) && (pos < MAX_BUFFER_SIZE) ){
                int nextPos;
                if(pos == MAX_BUFFER_SIZE - 1)
                    nextPos = 0;
                else
                    nextPos = pos + 1;
                if ((data[pos] == 0xff) && (data[nextPos] == 0xff))
                    result = true;
            }

            return result;
        }
        /**
         * Reads packetLength entries from readPosition into packet, wrapping like
         * copyToWritePosition, then consumes them. If fewer entries are buffered, or packet is
         * null, nothing is read or consumed.
         */
        void copyPacket(int[] packet, int packetLength){
            if(packet != null && packetLength <= dataLength){
                if(readPosition + packetLength > MAX_BUFFER_SIZE){
                    int len = MAX_BUFFER_SIZE - readPosition;
                    System.arraycopy(data, readPosition, packet, 0, len);
                    System.arraycopy(data, 0, packet, len, packetLength - len);
                }
                else{
                    System.arraycopy(data, readPosition, packet, 0, packetLength);
                }
                readPosition +=packetLength;
                if(readPosition > MAX_BUFFER_SIZE - 1)
                    readPosition -= MAX_BUFFER_SIZE;
                dataLength -= packetLength;
            }
        }
        /**
         * Cuts the next frame out of the ring and returns it, or null when the ring is empty. A
         * frame is 0xff 0xff, signature, a payload whose first entry L counts the whole payload,
         * then a checksum: L + 4 entries in all. Example: a payload of 4 entries gives an 8-entry
         * frame, with the 4 read from offset 3.
         */
        synchronized PacketData getPacket(){
            int packetLength = 0;
            PacketData packet = null;
            if(dataLength > 0){
                // Seven entries is the shortest full frame: two sync bytes, signature, a payload
                // of at least length, command and header, and the checksum. Anything shorter is
                // handed out as it is and the ring is emptied.
                if(dataLength < 7){
                    packetLength = dataLength;
                    packet = new PacketData(null, packetLength);
                    if(packet != null)
                        copyPacket(packet.data, dataLength);
                    readPosition = writePostion;
                    dataLength = 0;
                }
                else{
                    // If the read position is not on a sync pair, the scan finds the first pair
                    // ahead and discards the bytes before it. Example: with 0x12 0xff 0xff at the
                    // read position, i is 1 and one byte is dropped. If no pair is found nothing
                    // is dropped and the frame is cut at the current position.
                    if(!checkPacketSync(readPosition)){
                        for(int i = 1;i < dataLength - 1;i++){
                            int curPos = readPosition + i;
                            if(curPos >= MAX_BUFFER_SIZE)
                                curPos -= MAX_BUFFER_SIZE;
                            if(checkPacketSync(curPos)){
                                dataLength -= i;
                                readPosition = curPos;
                                break;
                            }
                        }
                    }
                    // After skipping, fewer than seven entries may remain; they are flushed the
                    // same way as above.
                    if(dataLength < 7){
                        packetLength = dataLength;
                        packet = new PacketData(null, packetLength);
                        if(packet != null)
                            copyPacket(packet.data, dataLength);
                        readPosition = writePostion;
                        dataLength = 0;
                    }
                    else{
                        // Offset 3 holds the payload length byte; adding 4 counts the two sync
                        // bytes, the signature and the checksum. A length that claims more than is
                        // buffered is clipped, so a partial frame comes out and then fails the
                        // length check in checkNonAckPacket.
                        int curPos = readPosition + 3;
                        if(curPos >= MAX_BUFFER_SIZE)
                            curPos -= MAX_BUFFER_SIZE;
                        packetLength = (data[curPos] & 0xff) + 4;
                        if(packetLength > dataLength)
                            packetLength = dataLength;
                        packet = new PacketData(null, packetLength);
                        if(packet != null)
                            copyPacket(packet.data, packetLength);
                        else{
                            readPosition += packetLength;
                            if(readPosition > MAX_BUFFER_SIZE - 1)
                                readPosition -= MAX_BUFFER_SIZE;
                        }
                    }
                }
            }
            return packet;
        }
    };


    /**
     * The Bluetooth service that the send thread writes each batch of bytes to.
     */
    BluetoothCommandService txRx;
    Thread currentRecvThread = null;
    Thread currentSendThread = null;
    private RecvThreadRunnable mRecvThreadRunnable = null;
    RecvThreadHandler recvHandler;
    boolean recvThreadStop;
    /**
     * Frames waiting for the send thread, including ACK replies and resends; the list object is
     * also its lock.
     */
    ArrayList<PacketData> sendDataBuffer;
    private SendThreadRunnable mSendThreadRunnable = null;
    SendThreadHandler sendHandler;

    /**
     * The file-list worker; Start replaces it with a new runnable each time.
     */
    private recvFilelistsThreadRunnable mRecvFilelistsThreadRunnable = null;
    private Boolean filelistRefresh = false;
    private Thread recvFilelistsThread = null;
    private Boolean filelistUpdate;

    /**
     * Gate for receivedDataProcess: received bytes are dropped while this is false.
     * sendStartSignal clears it before restarting the threads and sets it after queuing the
     * connection frame.
     */
    boolean sentStartSignal = false;
    private Timer startTimer = null;
    /**
     * Signature of the last accepted incoming frame; resetRecvQueue puts it back to -1 so the next
     * frame is accepted whatever its signature.
     */
    int prevReceivedSignature = -1;
    ReceivedPacketQueue recvQueue = new ReceivedPacketQueue();
    /**
     * Signature for the next outgoing frame, cycling through 0 to 254.
     */
    Integer currentSendSignature = 0;
    /**
     * Frames waiting for an ACK. It holds at most one entry, because only sendMessageForTNN860Cmd
     * adds to it, only when it is empty, and that method runs under the object lock.
     */
    ArrayList<TNN860CmdPacket> sendPackets = new ArrayList<TNN860CmdPacket>();
    long prevTime;
    long prev;

    class RecvThreadHandler extends Handler{
        public void handleMessage(Message msg){
        }
    }
    class SendThreadHandler extends Handler{
        public void handleMessage(Message msg){
        }
    }

    /**
     * Records when the latest received chunk arrived.
     */
    void setprevTime(){
        prevTime = System.currentTimeMillis();
    }

    /**
     * True while a tracked frame still waits for its ACK; sendStartSignal's timer polls this to
     * learn when the connection frame has been settled.
     */
    boolean isSendingPacket(){
        int n=0;
        synchronized(sendPackets){
            n = sendPackets.size();
        }
        return n > 0;
    }

    /**
     * Sends a payload as a tracked frame that must be acknowledged.
     */
    boolean sendMessageForTNN860Cmd(int[] sendData, int dataLength){
        return sendMessageForTNN860Cmd(sendData, dataLength, false);
    }
    /**
     * Wraps a payload into a frame and queues it for the send thread. With ack false the frame is
     * tracked for retries, and the call returns false without sending while another tracked frame
     * is pending. With ack true the frame is an ACK reply: it is always queued and never tracked.
     * Returns true once the frame is queued.
     */
    synchronized boolean sendMessageForTNN860Cmd(int[] sendData, int dataLength, boolean ack){
        boolean result = false;
        int n=0;
        if(!ack){ // only one unacknowledged packet at a time
            synchronized(sendPackets){
                n = sendPackets.size();
            }
            if(n > 0)
                return result;
        }

        final int HEADER_LENGTH = 3;
        final int CHECKSUM_LENGTH = 1;
        // Frame size is the payload plus three header entries and one checksum. Example:
        // sendStopSignal's payload 4, 240, 0x10, 2 sums to 262, so the checksum is 6 and the frame
        // reads ff ff, signature, 04 f0 10 02 06.
        int packetLength = HEADER_LENGTH + dataLength + CHECKSUM_LENGTH;
        int buf[] = new int[packetLength];
        if(buf != null){
            buf[0] = 0xff;
            buf[1] = 0xff;
            buf[2] = currentSendSignature & 0xff;
            int checksum = 0;
            for(int i = 0;i < dataLength;i++)
                checksum += sendData[i];
            // The sum is taken modulo 256, and 0xff is mapped to 0, so the checksum byte never
            // equals the sync byte value; checkCheckSum applies the same rule on receipt.
            checksum &= 0xff;
            if(checksum == 0xff)
                checksum = 0;
            System.arraycopy(sendData, 0, buf, HEADER_LENGTH, dataLength);
            buf[packetLength - 1] = checksum & 0xff;

            TNN860CmdPacket p = new TNN860CmdPacket(buf, packetLength, currentSendSignature);
            if(p != null){
                p.sentDate = System.currentTimeMillis();
                insertSendData(buf, packetLength);
                if (!ack){
                    synchronized(sendPackets){
                        sendPackets.add(p);
                    }
                }
                // The signature advances for ACK replies too, and it wraps after 254, so 0xff is
                // never sent as a signature; checkSignature on the receiving side likewise rejects
                // 0xff.
                currentSendSignature++;
                if(currentSendSignature >= 0xff)
                    currentSendSignature = 0;
            }
            result = true;
        }
        return result;
    }

    /**
     * Called on every pass of the receive thread. A tracked frame older than MAX_DELAY_TIME is
     * queued again with a fresh timestamp and a higher retry count. When the count reaches
     * MAX_RETRY the frame is removed right after that tenth resend, which frees sendPackets for
     * new frames.
     */
    void checkOldPackets(){
        synchronized(sendPackets){
            int numPackets = sendPackets.size();
            int i = 0;
            while(i < numPackets){
                try{
                    TNN860CmdPacket p = sendPackets.get(i);
                    if(p != null){
                        if(GlobalData.GetInterval(p.sentDate) > MAX_DELAY_TIME){
                            p.retry++;
                            p.sentDate = System.currentTimeMillis();
                            insertSendData(p.data, p.dataLen);
                        }
                        if(p.retry >= MAX_RETRY){
                            removePacketNoLock(p);
                            // i stays the same after a removal, so the next get reads the entry
                            // that moved into this slot; when the count taken at the start now
                            // runs past the end of the list, the exception from get ends the pass.
                            continue;
                        }
                    }
                    i++;
                }
                catch(Exception e){
                    break;
                }
            }
        }
   }

    /**
     * Queues a copy of a frame for the send thread; the caller keeps its own array.
     */
    void insertSendData(int data[], int dataLength){
        PacketData p = new PacketData(data, dataLength);
        if(p != null && p.data != null){
            synchronized(sendDataBuffer){
                sendDataBuffer.add(p);
            }
        }
    }

    /**
     * Every 50 ms, while the runnable is not cancelled and Bluetooth is connected, takes frames
     * from the head of sendDataBuffer and packs them into one write. A frame is removed only once
     * it fits, so frames that do not fit wait for the next pass in their original order.
     */
    void sendThread(SendThreadRunnable sender){
        if(sender != null){
            final int MAX_BUFFER_SIZE = 512;
            while(true){
                if(sender.isCanceled() || !GlobalData.isBTConnected())
                    break;
                synchronized(sendDataBuffer){
                    int numPacket = sendDataBuffer.size();
                    if( numPacket > 0){
                        int totalLength = 0;
                        int data[] = new int[MAX_BUFFER_SIZE];
                        int dataPos = 0;
                        for(int i = 0;i < numPacket;i++){
                            // Always index 0, because each copied frame is removed from the head
                            // before the next one is read.
                            PacketData p = sendDataBuffer.get(0);
                            if(p != null){
                                // Uses >=, so one batch holds at most 511 entries; packing stops
                                // at the first frame that does not fit instead of skipping past
                                // it.
                                if(totalLength + p.dataLength >= MAX_BUFFER_SIZE)
                                    break;
                                System.arraycopy(p.data, 0, data, dataPos, p.dataLength);
                                dataPos += p.dataLength;
                                totalLength += p.dataLength;
                                sendDataBuffer.remove(0);
                            }
                        }
                        if(totalLength > 0){
                            if(txRx != null){
                                // Each int holds one byte value; only its low 8 bits are written.
                                byte d[] = new byte[totalLength];
                                for(int i = 0;i < totalLength;i++)
                                    d[i] = (byte)(data[i] & 0xff);
                                txRx.write(d, 0, totalLength);
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every 30 ms, until cancelled or disconnected, takes at most one frame from the ring,
     * dispatches it, and then runs the retry check; resend timing therefore depends on this loop
     * running.
     */
    void recvThread(RecvThreadRunnable recver){
        if(recver != null){
            while(true){
                if(recver.isCanceled() || !GlobalData.isBTConnected())
                    break;
                PacketData p = null;
                // Locks recvQueue, the same monitor used by receivedDataProcess, resetRecvQueue
                // and the queue's own synchronized methods.
                synchronized(recvQueue){
                    p = recvQueue.getPacket();
                }
                if(p != null && p.data != null && p.dataLength > 0){
                    receivedPacketProcess(p.data, p.dataLength);
                }
                checkOldPackets();
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runnable whose cancel flag sendThread checks on each pass. A cancelled runnable stays
     * cancelled, which is why Start creates a new one for every new thread.
     */
    class SendThreadRunnable implements Runnable {
        private boolean mCanceled = false;
        public void cancel() { mCanceled = true; }
        public boolean isCanceled() { return mCanceled; }
        public void run(){
            sendThread(this);
        }
    }
    /**
     * Runnable whose cancel flag recvThread checks on each pass; Start replaces it each time it
     * restarts the receive thread.
     */
    class RecvThreadRunnable implements Runnable {
        private boolean mCanceled = false;
        public void cancel(){ mCanceled = true; }
        public boolean isCanceled(){ return mCanceled; }
        public void run(){
            recvThread(this);
        }
    }



    /**
     * Prepares the runnables, queues and file-list state only; no thread runs until Start.
     */
    TNN860Cmd(BluetoothCommandService TxRx){
        mRecvThreadRunnable = new RecvThreadRunnable();
        sendDataBuffer = new ArrayList<PacketData>();
        mSendThreadRunnable = new SendThreadRunnable();
        txRx = TxRx;
        recvFilelists = new ArrayList<SimplePacketData>();
        mRecvFilelistsThreadRunnable = new recvFilelistsThreadRunnable();
        filelistUpdate = new Boolean(false);
    }

    /**
     * Sends the disconnect frame; like any tracked send, it is skipped while another tracked frame
     * still waits for its ACK.
     */
    void exitAction(){
        sendStopSignal();
    }

    /**
     * Lets callers poll whether the file-list worker has stored a new entry; the worker sets it to
     * true after each one.
     */
    public boolean isFileListUpdate(){
        synchronized(filelistUpdate){
            return filelistUpdate;
        }
    }
    public void setFileListUpdate(boolean set){
        synchronized(filelistUpdate){
            filelistUpdate = new Boolean(set);
        }
    }

    /**
     * While this is true the file-list worker leaves queued entries in place and idles.
     */
    public boolean isFileListRefresh(){
        synchronized(filelistRefresh){
            return filelistRefresh;
        }
    }
    public void setFileListRefresh(boolean set){
        synchronized(filelistRefresh){
            filelistRefresh = new Boolean(set);
        }
    }

    /**
     * Restarts the three worker threads in the order file list, receive, send, after cancelling
     * any running start timer. Each existing loop is cancelled and interrupted, and this thread
     * sleeps 100 ms before the replacement starts, giving the old loop time to see its cancel
     * flag.
     */
    void Start(){


        if(startTimer != null)
            startTimer.cancel();


        if(recvFilelistsThread != null){
            mRecvFilelistsThreadRunnable.cancel();

            recvFilelistsThread.interrupt();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Restart recvFilelistsThread");

        }
        mRecvFilelistsThreadRunnable = new recvFilelistsThreadRunnable();
        recvFilelistsThread = new Thread(mRecvFilelistsThreadRunnable);
        recvFilelistsThread.start();

        if(currentRecvThread != null){
            mRecvThreadRunnable.cancel();

            currentRecvThread.interrupt();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Restart currentRecvThread");

        }

        mRecvThreadRunnable = new RecvThreadRunnable();
        currentRecvThread = new Thread(mRecvThreadRunnable);
        currentRecvThread.start();
        if(currentSendThread != null){
            mSendThreadRunnable.cancel();

            currentSendThread.interrupt();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "Restart currentSendThread");

        }
        mSendThreadRunnable = new SendThreadRunnable();
        currentSendThread = new Thread(mSendThreadRunnable);
        currentSendThread.start();

    }

    void StartRecv(){
    }

    /**
     * receivedData[0] is the payload length byte, which counts itself, the command and the header,
     * so a value below 3 cannot hold a command.
     */
    boolean checkData(int[] receivedData, int bufLen){
        boolean result = true;
        int minLength = 3;
        if((receivedData == null) || (bufLen < minLength) || (receivedData[0] < minLength))
            result = false;
        return result;
    }

    /**
     * Resets the stored SD and USB title and artist to a single space at the start of a session.
     */
    void startAction(){
        GlobalData.setCurrentPlayingFileName(" ", GlobalData.display_mode.SD_MODE);
        GlobalData.setCurrentPlayingFileName(" ", GlobalData.display_mode.USB_MODE);
        GlobalData.setCurrentPlayingArtist(" ", GlobalData.display_mode.SD_MODE);
        GlobalData.setCurrentPlayingArtist(" ", GlobalData.display_mode.USB_MODE);
    }

    /**
     * Posts MESSAGE_TOUCHABLE to the current screen's Handler, so the change runs on that
     * Handler's thread; nothing is posted if no screen is current.
     */
    void setTouchable(boolean on){
        Mode curMode = GlobalData.getCurMode();
        if(curMode != null){
            Message msg = curMode.getHandler().obtainMessage(Mode.MESSAGE_TOUCHABLE);
            Bundle data = new Bundle();
            data.putBoolean(Mode.KEY_TOUCHABLE, on);
            msg.setData(data);
            curMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Opens a session: blocks touch input, restarts the threads, and sends the connection frame
     * with the phone's clock. A timer then polls every 500 ms, starting after 10 ms, until no
     * tracked frame is pending, meaning the connection frame was acknowledged or dropped after its
     * retries. At that point it sends system info, re-enables touch and hides the progress bar.
     */
    void sendStartSignal(){
        GlobalData.setSendingStartSignal(true);
        setTouchable(false);
        startAction();
        // Received bytes are dropped from here until the connection frame has been queued.
        sentStartSignal = false;
        Start();


        final int SEND_START_DATA_LENGTH = 12;
        int sendData[] = new int[SEND_START_DATA_LENGTH];
        // Twelve-entry payload: length, command, header, connected flag, then century, year within
        // the century, month 1 to 12, day, weekday, hour, minute and second.
        sendData[0] = SEND_START_DATA_LENGTH;
        sendData[1] = CMD.CONNECTION_STATUS;
        sendData[2] = ConnectionStatus.HEADER_TO860;
        sendData[3] = ConnectionStatus.ARG_CONNECTED_TO860;
        Calendar cal  = Calendar.getInstance();
        sendData[4] = (cal.get(Calendar.YEAR)/100) & 0xff;
        sendData[5] = (cal.get(Calendar.YEAR)%100) & 0xff;
        // Calendar months start at 0, so 1 is added to send 1 to 12.
        sendData[6] = (cal.get(Calendar.MONTH)+1) & 0xff;
        sendData[7] = cal.get(Calendar.DAY_OF_MONTH) & 0xff;
        // Calendar counts Sunday as 1 through Saturday as 7; adding 6 modulo 7 gives Monday 1
        // through Saturday 6 and Sunday 0.
        sendData[8] = (cal.get(Calendar.DAY_OF_WEEK)+6)%7 & 0xff;
        sendData[9] = cal.get(Calendar.HOUR_OF_DAY) & 0xff;
        sendData[10] = cal.get(Calendar.MINUTE) & 0xff;
        sendData[11] = cal.get(Calendar.SECOND) & 0xff;
        // Turns Sunday's 0 into 7, so the weekday is sent as Monday 1 through Sunday 7.
        if(sendData[8]==0) sendData[8]=7;

        // Goes straight to sendMessageForTNN860Cmd because sendMessage rejects the
        // CONNECTION_STATUS command value.
        sendMessageForTNN860Cmd(sendData, SEND_START_DATA_LENGTH);
        sentStartSignal = true;
        final int SEND_START_DATA_INTERVAL = 500;

        GlobalData.setStartingCommunication(true);
        GlobalData.getCurMode().showProgressBar(true);

        final int SEND_START_DATA_DELAY = 10;

        TimerTask task = new TimerTask(){
            public void run() {
                // True once the connection frame's ACK removed it from sendPackets, or
                // checkOldPackets dropped it after MAX_RETRY resends.
                if(isSendingPacket() == false){
                    startTimer.cancel();
                    GlobalData.sendSystemInfo();
                    GlobalData.setSendingStartSignal(false);
                    setTouchable(true);
                    GlobalData.getCurMode().showProgressBar(false);
                    GlobalData.setStartingCommunication(false);
                    GlobalData.setFirstTouchAfterConnection(true);
                    startTimer.cancel();
                }
                else if(GlobalData.isStartingCommunication())
                    GlobalData.getCurMode().showProgressBar(true);
            }
        };

        startTimer = new Timer();
        startTimer.schedule(task, SEND_START_DATA_DELAY, SEND_START_DATA_INTERVAL);

    }

    /**
     * Four-entry disconnect payload; its frame checksum works out to 6, as traced in
     * sendMessageForTNN860Cmd.
     */
    void sendStopSignal(){
        final int SEND_STOP_DATA_LENGTH = 4;
        int sendData[] = new int[SEND_STOP_DATA_LENGTH];
        sendData[0] = SEND_STOP_DATA_LENGTH;
        sendData[1] = CMD.CONNECTION_STATUS;
        sendData[2] = ConnectionStatus.HEADER_TO860;
        sendData[3] = ConnectionStatus.ARG_DISCONNECTED_TO860;
        sendMessageForTNN860Cmd(sendData, SEND_STOP_DATA_LENGTH);
    }

    /**
     * Finds the tracked frame an ACK refers to by signature, payload length and command byte,
     * which sit at indexes 2, 3 and 4 of the stored frame. Searches from the newest entry and
     * returns null when none matches.
     */
    TNN860CmdPacket searchPacket(int matchSignature, int matchLength, int matchArg){
        TNN860CmdPacket p = null;
        int numPackets;
        synchronized(sendPackets){
            numPackets = sendPackets.size();
            for(int i = numPackets - 1;i >= 0;i--){
                p = sendPackets.get(i);
                if((p != null) && (p.data[2] == matchSignature) && (p.data[3] == matchLength) && (p.data[4] == matchArg))
                    break;
                else
                    p = null;
            }
        }
        return p;
    }

    void removePacket(TNN860CmdPacket p){
        synchronized(sendPackets){
            removePacketNoLock(p);
        }
    }

    /**
     * The caller must hold the sendPackets lock. The entry's fields are cleared before removal, so
     * any reference still held elsewhere no longer carries frame data.
     */
    void removePacketNoLock(TNN860CmdPacket p){
        if(p != null){
            p.dataLen = 0;
            p.dataSignature = 0;
            p.retry = 0;
            p.data = null;
            sendPackets.remove(p);
        }
    }

    /**
     * Settles the matching tracked frame; a null from the search is ignored by removePacketNoLock.
     */
    void checkOKPacket(int matchSignature, int matchLength, int matchArg){
        TNN860CmdPacket p = searchPacket(matchSignature, matchLength, matchArg);
        removePacket(p);
    }

    /**
     * On a checksum or length error ACK the frame is queued again at once rather than waiting for
     * the timeout, unless its retry count has already reached MAX_RETRY, in which case it is
     * dropped.
     */
    void checkRetryPacket(int matchSignature, int matchLength, int matchArg){
        TNN860CmdPacket p = searchPacket(matchSignature, matchLength, matchArg);
        if( p != null){
            if(p.retry >= MAX_RETRY)
                removePacket(p);
            else{
                p.retry++;
                insertSendData(p.data, p.dataLen);
            }
        }
    }

    /**
     * Recomputes the checksum over the payload, entries 3 through packetLen - 2, with the same
     * modulo-256 and 0xff-to-0 rule as sendMessageForTNN860Cmd, and compares it with the last
     * entry. Example: a payload of 04 f0 10 02 needs a last byte of 06.
     */
    boolean checkCheckSum(int packet[], int packetLen){
        int data[] = new int[packetLen];
        for(int i = 0;i < packetLen;i++)
            data[i] = packet[i] & 0xff;
        int checksum = 0;
        for(int i = 0;i < packetLen - 4;i++)
            checksum += data[i + 3];
        checksum &= 0xff;
        if(checksum == 0xff)
            checksum = 0;
        if((checksum & 0xff) == data[packetLen - 1])
            return true;
        else
            return false;
    }

    /**
     * Recognises an ACK frame: 11 entries, payload length 7, command CONNECTION_STATUS, a valid
     * checksum and a known ACK header and result code. Entries 7 to 9 echo the signature, length
     * and command of the frame being answered. Any other frame returns false, so the caller treats
     * it as a command.
     */
    boolean checkAckPacket(int packet[], int packetLen){
        boolean result = true;

        if( (packetLen == 11) && (packet[3] == 7) && (packet[4] == CMD.CONNECTION_STATUS)){
            if(checkCheckSum(packet, packetLen)){
                // With debugOn the DebuggingMode header is tried first; the else branch still
                // accepts the normal header, so both kinds are handled in that state.
                if(debugOn && (packet[5] == ConnectionStatus.CommandStatus.DebuggingMode.HEADER_FROM860)){
                    switch(packet[6]){
                        case ConnectionStatus.CommandStatus.DebuggingMode.OK_ARG_FROM860:
                            checkOKPacket(packet[7], packet[8], packet[9]);
                            break;
                        case ConnectionStatus.CommandStatus.DebuggingMode.CHECKSUM_ERROR_ARG_FROM860:
                        case ConnectionStatus.CommandStatus.DebuggingMode.LENGTH_ERROR_ARG_FROM860:
                            checkRetryPacket(packet[7], packet[8], packet[9]);
                            break;
                        // An invalid-parameter result removes the frame just like OK, so it is not
                        // resent.
                        case ConnectionStatus.CommandStatus.DebuggingMode.INVALID_COMMAND_PARAMETERS_ARG_FROM860:
                            checkOKPacket(packet[7], packet[8], packet[9]);
                            break;
                        default:
                            // An unknown result code makes the frame count as a non-ACK;
                            // checkNonAckPacket then recognises its shape and returns false, so it
                            // gets no reply.
                            result = false;
                            break;
                    }
                }
                else if(packet[5] == ConnectionStatus.CommandStatus.HEADER_FROM860){
                    switch(packet[6]){
                        case ConnectionStatus.CommandStatus.OK_ARG_FROM860:
                            checkOKPacket(packet[7], packet[8], packet[9]);
                            break;
                        case ConnectionStatus.CommandStatus.CHECKSUM_ERROR_ARG_FROM860:
                        case ConnectionStatus.CommandStatus.LENGTH_ERROR_ARG_FROM860:
                            checkRetryPacket(packet[7], packet[8], packet[9]);
                            break;
                        case ConnectionStatus.CommandStatus.INVALID_COMMAND_PARAMETERS_ARG_FROM860:
                            checkOKPacket(packet[7], packet[8], packet[9]);
                            break;
                        default:
                            result = false;
                            break;
                    }
                }
                else
                    result = false;
            }
            else
                result = false;
        }
        else
            result = false;

        return result;
    }

    /**
     * Returns true when a command frame passes the length and checksum checks and so needs
     * handling. On a failure it sends an untracked error ACK and returns false. ACK-shaped frames
     * that checkAckPacket rejected (bad checksum, unknown result, or a DebuggingMode header while
     * debugOn is off) return false with no reply.
     */
    boolean checkNonAckPacket(int packet[], int packetLen){
        boolean result = true;
        if((packetLen == 11) && (packet[3] == 7) && (packet[4] == CMD.CONNECTION_STATUS) && ((packet[5] == ConnectionStatus.CommandStatus.DebuggingMode.HEADER_FROM860) || (packet[5] == ConnectionStatus.CommandStatus.HEADER_FROM860)))
            result = false;
        else{
            final int SEND_DATA_LENGTH = 7;
            int sendData[] = new int[SEND_DATA_LENGTH];
            sendData[0] = SEND_DATA_LENGTH;
            sendData[1] = CMD.CONNECTION_STATUS;
            if(debugOn)
                sendData[2] = ConnectionStatus.CommandStatus.DebuggingMode.HEADER_TO860;
            else
                sendData[2] = ConnectionStatus.CommandStatus.HEADER_TO860;

            // The length byte must equal the frame size minus the sync bytes, signature and
            // checksum; a 10-entry frame needs 6.
            if(packet[3] != packetLen - 4){
                sendData[3] = ConnectionStatus.CommandStatus.DebuggingMode.LENGTH_ERROR_ARG_TO860;
                result = false;
                Log.e(TAG, "LENGTH ERROR");
            }
            // When both checks fail, this overwrites the length error, so the reply reports the
            // checksum error.
            if(!checkCheckSum(packet, packetLen)){
                sendData[3] = ConnectionStatus.CommandStatus.DebuggingMode.CHECKSUM_ERROR_ARG_TO860;
                result = false;
                Log.e(TAG, "CHECKSUM ERROR");
            }

            // Echoes signature, length and command so the sender can match the reply with
            // searchPacket; a missing entry in a short frame is echoed as 0.
            try{
                sendData[4] = packet[2];
            }catch(ArrayIndexOutOfBoundsException e){
                sendData[4] = 0;
            }
            try{
                sendData[5] = packet[3];
            }catch(ArrayIndexOutOfBoundsException e){
                sendData[5] = 0;
            }
            try{
                sendData[6] = packet[4];
            }catch(ArrayIndexOutOfBoundsException e){
                sendData[6] = 0;
            }


            if(!result) //send only error packets
                sendMessageForTNN860Cmd(sendData, SEND_DATA_LENGTH, true);
        }
        return result;
    }

    /**
     * Answers a checked command frame with OK or invalid-parameter, echoing its signature, length
     * and command, as an untracked frame. The DebuggingMode result codes used here have the same
     * values as the normal ones, so only the header depends on debugOn.
     */
    void sendAckPacket(boolean ok, int packet[]){
        final int SEND_DATA_LENGTH = 7;
        int sendData[] = new int[SEND_DATA_LENGTH];
        sendData[0] = SEND_DATA_LENGTH;
        sendData[1] = CMD.CONNECTION_STATUS;
        if(debugOn)
            sendData[2] = ConnectionStatus.CommandStatus.DebuggingMode.HEADER_TO860;
        else
            sendData[2] = ConnectionStatus.CommandStatus.HEADER_TO860;
        if(ok)
            sendData[3] = ConnectionStatus.CommandStatus.DebuggingMode.OK_ARG_TO860;
        else
            sendData[3] = ConnectionStatus.CommandStatus.DebuggingMode.INVALID_COMMAND_PARAMETERS_ARG_TO860;
        sendData[4] = packet[2];
        sendData[5] = packet[3];
        sendData[6] = packet[4];
        sendMessageForTNN860Cmd(sendData, SEND_DATA_LENGTH, true);
    }

    /**
     * Accepts a frame only if its signature is below 0xff and differs from the last accepted one.
     * A repeat with the same signature, such as a resend of a frame already received, is dropped
     * with no reply.
     */
    boolean checkSignature(int signature){
        boolean result = false;
        if( (signature < 0xff) && (prevReceivedSignature != signature)){
            prevReceivedSignature = signature;
            result = true;
        }

        return result;
    }

    /**
     * Builds a payload of length, cmd, header and argLen arguments, where the length byte counts
     * all of it, logs it in hex and sends it as a tracked frame. Example: three arguments give a
     * 6-entry payload whose first entry is 6. Returns false for a command outside 1 to 239, or
     * when a tracked frame is still pending.
     */
    boolean sendMessage(int cmd, int header, int[] arg, int argLen){
        boolean result = false;
        if ((cmd >= 1) && (cmd < CMD.MAX_VALUE)){
            int bufLength = 3 + argLen;
            int buf[] = new int[bufLength];
            buf[0] = bufLength;
            buf[1] = cmd;
            buf[2] = header;
            if (arg != null && argLen > 0){
                System.arraycopy(arg, 0, buf, 3, argLen);
            }
            StringBuffer msg = new StringBuffer();
            for(int i = 0;i < bufLength;i++)
                msg.append(String.format("%x ", buf[i]));
            Log.e("BT_Log", String.format("sendData(arg size=%d): %s", bufLength, msg));
            result = sendMessageForTNN860Cmd(buf, bufLength);
        }

        return result;
    }

    /**
     * Like sendMessage, but also fills check with the signature, payload length and command byte
     * of the frame, the same triple an ACK echoes and searchPacket matches on. On failure all
     * three are 0; if check does not have exactly three entries, nothing is sent.
     */
    boolean sendMessageForCheck(int cmd, int header, int[] arg, int argLen, int check[]){
        boolean result = false;
        if ((cmd >= 1) && (cmd < CMD.MAX_VALUE)){
            if(check.length == 3){
                // sendMessageForTNN860Cmd holds this same lock while it uses and steps the signature
                synchronized(this){
                    int currentSendSignatureTemp = currentSendSignature;
                    result = sendMessage(cmd, header, arg, argLen);
                    if(result){
                        check[0] = currentSendSignatureTemp;
                        check[1] = 3 + argLen;
                        check[2] = cmd;
                    }
                    else{
                        check[0] = 0;
                        check[1] = 0;
                        check[2] = 0;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Handles one frame from the receive thread. After the duplicate filter, ACK frames settle
     * tracked sends; other frames are checked for length and checksum, split into command, header
     * and arguments, validated by the command's rcvValidProcess method, acknowledged, and then
     * passed to its handler. Handler return values are not used; only the validator's result
     * reaches the unit, through the ACK.
     */
    void receivedPacketProcess(int receivedData[], int bufLen){
        if(receivedData != null && bufLen > 3){
            // ACK frames pass through this filter too, so incoming ACKs and commands share one
            // signature sequence.
            if(checkSignature(receivedData[2])){
                boolean responseNeeded = false;
                // responseNeeded becomes true only for a command frame that passed
                // checkNonAckPacket.
                if(!checkAckPacket(receivedData, bufLen)){
                    responseNeeded = checkNonAckPacket(receivedData, bufLen);
                }
                if(responseNeeded){
                    int packet[] = receivedData;
                    boolean validPacket = false;
                    // Payload length byte, clipped to bufLen before it sizes the copy below.
                    int dataSize = packet[3];

                    if(dataSize > bufLen)
                        dataSize = bufLen;
                    int dataPos[] = new int[dataSize];
                    // dataPos holds the payload: length, command, header, then the arguments.
                    System.arraycopy(packet, 3, dataPos, 0, dataSize);
                    if(checkData(dataPos, dataSize)){
                        int arg[] = new int[dataSize - 3]; // skip length, cmd and header
                        System.arraycopy(dataPos, 3, arg, 0, dataSize - 3);

                        StringBuffer msg = new StringBuffer();
                        for(int i = 0;i < bufLen;i++)
                            msg.append(String.format("%x ", receivedData[i]));
                        Log.e("BT_Log", String.format("receivedData (arg size = %d) : %s", dataSize - 3, msg));

                        // Each branch sends the ACK before calling its handler, so the reply is
                        // queued before any screen or state changes. Commands with no case here
                        // leave validPacket false and get no ACK.
                        switch(dataPos[1])
                        {
                            case CMD.MAIN_MODE:
                                // Volume and mute frames share CMD.MAIN_MODE with the other
                                // main-mode headers but have their own validators and handlers.
                                if(dataPos[2] == MainMode.VOLUME_HEADER_FROM860){
                                    validPacket = rcvValidProcessForVolumeSetting(dataPos[2], arg, dataSize - 3);
                                    sendAckPacket(validPacket, packet);
                                    rcvProcessForVolumeSetting(dataPos[2], arg, dataSize - 3);
                                }
                                else if(dataPos[2] == MainMode.Mute.HEADER_FROM860){
                                    validPacket = rcvValidProcessForMuteSetting(dataPos[2], arg, dataSize - 3);
                                    sendAckPacket(validPacket, packet);
                                    rcvProcessForMuteSetting(dataPos[2], arg, dataSize - 3);
                                }
                                else{
                                    validPacket = rcvValidProcessForMainMode(dataPos[2], arg, dataSize - 3);
                                    sendAckPacket(validPacket, packet);
                                    rcvProcessForMainMode(dataPos[2], arg, dataSize - 3);
                                }
                                break;
                            case CMD.PLAYING_MODE:
                                validPacket = rcvValidProcessForPlayingMode(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForPlayingMode(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.SD_USB_CD_MODE:
                                validPacket = rcvValidProcessForFileList(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForFileList(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.TUNNER_MODE:
                                validPacket = rcvValidProcessForTunnerMode(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForTunnerMode(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.SEG_DISPLAY_MODE:
                                validPacket = rcvValidProcessForSegDisplay(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForSegDisplay(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.EQSETTING_MODE:
                                validPacket = rcvValidProcessForEQSettingMode(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForEQSettingMode(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.FOLDER_EASY_NAVI_SETTING_MODE:
                                validPacket = rcvValidProcessForFolderNaviSetting(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForFolderNaviSetting(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.TUNER_MENU_SETTING:
                                validPacket = rcvValidProcessForTunerSetting(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForTunerSetting(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.PLAYSETTING_MODE:
                                validPacket = rcvValidProcessForPlaySetting(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForPlaySetting(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.SETTING_MODE:
                                validPacket = rcvValidProcessForSettingMode(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForSettingMode(dataPos[2], arg, dataSize - 3);
                                break;
                            // Clock frames are only validated and acknowledged; no handler runs
                            // for them.
                            case CMD.CLOCK_MODE:
                                validPacket = rcvValidProcessForClock(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                break;
                            case CMD.ALARMSETTING_MODE:
                                validPacket = rcvValidProcessForAlarmSetting(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForAlarmSetting(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.CONNECTION_MESSAGE:
                                validPacket = rcvValidProcessForConnectionMessage(dataPos[2],arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForConnectionMessage(dataPos[2],arg, dataSize - 3);
                                break;
                            case CMD.VERSION_COMMAND:
                                validPacket = rcvValidProcessForVersion(dataPos[2],arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForVersion(dataPos[2],arg, dataSize - 3);
                                break;
                            case CMD.CONNECTION_STATUS:
                                validPacket = rcvValidProcessForConnectionStatus(dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForConnectionStatus(dataPos[2], arg, dataSize - 3);
                                break;
                            case CMD.COLOR_MODE:
                                validPacket = rcvValidProcessForColor( dataPos[2], arg, dataSize - 3);
                                sendAckPacket(validPacket, packet);
                                rcvProcessForColor( dataPos[2], arg, dataSize - 3 );
                                break;
                        }

                    }
                    // Also reached when checkData failed, since validPacket then stays false and
                    // no ACK was sent; the whole frame is logged in hex.
                    if(!validPacket){
                        StringBuffer msg = new StringBuffer();
                        for(int i = 0;i < bufLen;i++)
                            msg.append(String.format("%x ", receivedData[i]));
                        Log.e(TAG, String.format("INVALID CMD/PARAMETER(arg size = %d) : %s", dataSize - 3, msg));
                    }
                }
            }
        }

    }


    /**
     * Entry point for raw received byte values. They are stored only after sendStartSignal has set
     * sentStartSignal; addPacket either copies them into the ring or defers them until room frees
     * up.
     */
    void receivedDataProcess(int receivedData[], int bufLen){
        if(sentStartSignal){ //received packets after start signal is sent.
            setprevTime();
            synchronized(recvQueue){
                recvQueue.addPacket(receivedData, bufLen);
            }
        }
    }

    /**
     * Resets the ring and the duplicate filter together, so the first frame of a new stream is not
     * mistaken for a repeat.
     */
    void resetRecvQueue(){
        synchronized(recvQueue){
            recvQueue.reset();
        }
        prevReceivedSignature = -1;
    }

    /**
     * One file-list entry waiting for the file-list worker, tagged with the media it belongs to
     * and with whether it arrived as a folder-tree entry (FULL_NAVI_MODE) or a flat-list entry
     * (FILE_NAVI_MODE).
     */
    public class SimplePacketData{
        int data[];
        FileList.CurrentDisplayMode mode;
        FileList.ListNaviMode naviMode;
        int dataLength;
        SimplePacketData(int packet[], int packetLength, FileList.CurrentDisplayMode theMode, FileList.ListNaviMode nMode){
            data = new int[packetLength];
            if(data != null){
                dataLength = packetLength;
                System.arraycopy(packet, 0, data, 0, packetLength);
                mode = theMode;
                naviMode = nMode;
            }
        }
    };


    /**
     * Worker that stores queued file-list entries one at a time, pausing 100 ms after each, or
     * idles for a second when the queue is empty or a refresh is in progress. Flat-list entries go
     * into the list of the media's FileListInfo; folder-tree entries go into the current directory
     * map of the active SD or USB mode.
     */
    class recvFilelistsThreadRunnable implements Runnable {
        private boolean mCanceled = false;

        /**
         * Chooses the previous display mode if it is SD or USB, else the current one if it is,
         * else null; folder-tree entries are not stored when this is null.
         */
        private GlobalData.display_mode getCurrentPlayingMode(){
            GlobalData.display_mode prev_mode = GlobalData.getPrevDisplayMode();
            GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();
            GlobalData.display_mode mode = null;
            if(prev_mode == GlobalData.display_mode.SD_MODE || prev_mode == GlobalData.display_mode.USB_MODE)
                mode = prev_mode;
            else if(cur_mode == GlobalData.display_mode.SD_MODE || cur_mode == GlobalData.display_mode.USB_MODE)
                mode = cur_mode;
            return mode;
        }

        public void cancel() { mCanceled = true; }

        public void run(){
            final int MAX_FILENAME_LENGTH = 61;
            while(true){
                // The loop ends once cancelled or when Bluetooth is disconnected; Start then has
                // to create a new worker.
                if(mCanceled || !GlobalData.isBTConnected())
                    break;
                int numrecvFilelists;
                synchronized(recvFilelists){
                    numrecvFilelists = recvFilelists.size();
                }
                if((numrecvFilelists > 0) && !isFileListRefresh()){
                    SimplePacketData packet;

                    int argument[];
                    synchronized(recvFilelists){
                        packet = recvFilelists.get(0); //just get first
                        Log.e(TAG,"packet.dataLength : "+packet.dataLength);
                        argument = new int[packet.dataLength];
                        if(argument != null)
                            System.arraycopy(packet.data, 0, argument, 0, packet.dataLength);
                        recvFilelists.remove(0);
                    }
                    if(argument != null){
                        // Zero-filled buffer for up to 61 name bytes plus a terminating zero.
                        byte[] tempbuf = new byte[MAX_FILENAME_LENGTH + 1];

                        for( int i=0; i<MAX_FILENAME_LENGTH+1;i++)
                            tempbuf[i] = 0;

                        // A flat-list entry is two index bytes then the name; a folder-tree entry
                        // has a kind byte, parent folder, sub-folder or file, between the index
                        // and the name.
                        int start_pos = 0;
                        if(packet.naviMode == FileList.ListNaviMode.FILE_NAVI_MODE){
                            start_pos = 2;
                        }
                        else if(packet.naviMode == FileList.ListNaviMode.FULL_NAVI_MODE){
                            start_pos = 3;
                        }


                        // At most 61 name bytes are taken, exactly what a 65-byte FILENAME
                        // argument leaves after its type, index and kind bytes; a 65-byte FILELIST
                        // entry has 62 name bytes, so its last one is cut.
                        for( int i=0; i<MAX_FILENAME_LENGTH && i+start_pos < argument.length;i++)
                            tempbuf[i] = (byte)(argument[i+start_pos]  & 0xff);

                        // Example: index bytes 0x01 0x05 give 261, stored at position 260.
                        int filelistIndex = ((argument[0] & 0xff) << 8 | (argument[1] & 0xff)) - 1; // received index is 1-based
                        FileListInfo info = GlobalData.getFileListInfo(packet.mode, packet.naviMode);

                        String str = null;
                        try {
                            str = new String(tempbuf, "UTF8");
                            Log.e(TAG,"str : "+str);
                        } catch ( UnsupportedEncodingException e1 ) {
                            Log.e(TAG,"str : ERROR!!");
                            e1.printStackTrace();
                        }

                        if(str == null){
                            str = " ";
                            Log.e(TAG,"str : NULL!!");
                        }

                        if(info != null){
                            int i;
                            synchronized(info){
                                int listSize;
                                // The entry replaces position filelistIndex. If the list is
                                // shorter, it is first padded with single spaces: with 3 entries
                                // and index 5, two spaces are added and the name lands at 5. Once
                                // the list reaches info.total entries, the USB play screen is told
                                // to enable its list button.
                                if(packet.naviMode == FileList.ListNaviMode.FILE_NAVI_MODE){
                                    ArrayList<String> list = (ArrayList<String>)info.list;
                                    synchronized(list){
                                        listSize = list.size();
                                        if(listSize > filelistIndex)
                                            list.remove(filelistIndex);
                                        else if(listSize < filelistIndex){
                                            int len = filelistIndex - listSize;
                                            for(i = 0;i < len;i++)
                                                list.add(" ");
                                        }
                                        list.add(filelistIndex, str);
                                        if(list.size() >= info.total)
                                            changeListButton(packet.mode, true);
                                    }
                                }
                                else if(packet.naviMode == FileList.ListNaviMode.FULL_NAVI_MODE){

                                    Log.e(TAG,"FULL_NAVI_MODE"+argument[2]);
                                    Mode fileListMode = GlobalData.getMode(GlobalData.display_mode.FILELIST_MODE);
                                    boolean newOne;
                                    GlobalData.display_mode mode;
                                    // argument[2] is the kind byte of a folder-tree entry.
                                    switch(argument[2]){
                                        case SDUSBCDMode.FILENAME_PARENT_FOLDER_ARG_FROM860:
                                            for ( i = 0; i<32; i++) {
                                                if (tempbuf[31-i] != 0x20 ) {
                                                    tempbuf[32-i] = 0x00;
                                                    break;
                                                }
                                            }

                                            // Parent-folder entry: the name becomes the NAME_KEY
                                            // value of the current directory map, and when the
                                            // file list mode exists the current screen is asked to
                                            // show the parent title.
                                            mode = getCurrentPlayingMode();
                                            if(mode != null){
                                                GlobalData.getCurrentDir(mode).put(A2DPFileList.NAME_KEY, str);
                                                if(fileListMode != null){
                                                    GlobalData.getCurrentDir(mode).put(A2DPFileList.NAME_KEY, str);
                                                    Message msg = GlobalData.getCurMode().getHandler().obtainMessage(A2DPFileList.MESSAGE_DISPLAY_PARENT_TITLE);
                                                    GlobalData.getCurMode().getHandler().sendMessage(msg);
                                                }
                                            }
                                            break;
                                        case SDUSBCDMode.FILENAME_SUB_FOLDER_ARG_FROM860:
                                            Log.e(TAG, "FILENAME_SUB_FOLDER_ARG_FROM860");
                                            // Sub-folder entry: stored under the decimal index as
                                            // a map holding the name, and replaced only when the
                                            // stored name differs.
                                            newOne = true;
                                            mode = getCurrentPlayingMode();
                                            if(mode != null){
                                                Object name = GlobalData.getCurrentDir(mode).get(String.format("%d", filelistIndex));
                                                if((name != null) && (name instanceof HashMap)){
                                                    HashMap nameHash = (HashMap)name;
                                                    if(((String)nameHash.get(A2DPFileList.NAME_KEY)).equals(str))
                                                        newOne = false;
                                                }
                                                if(newOne){
                                                    HashMap<String, Object> dir = new HashMap<String, Object>();
                                                    if(dir != null){
                                                        dir.put(A2DPFileList.NAME_KEY, str);
                                                    }
                                                    GlobalData.getCurrentDir(mode).put(String.format("%d", filelistIndex), dir);
                                                }
                                            }
                                            break;
                                        case SDUSBCDMode.FILENAME_FILE_ARG_FROM860:
                                            // File entry: stored under the decimal index as a
                                            // plain string, and replaced only when it differs.
                                            newOne = true;
                                            mode = getCurrentPlayingMode();
                                            if(mode != null){
                                                Object name = GlobalData.getCurrentDir(mode).get(String.format("%d", filelistIndex));
                                                if((name != null) && (name instanceof String) &&((String)name).equals(str))
                                                    newOne = false;
                                                if(newOne)
                                                    GlobalData.getCurrentDir(mode).put(String.format("%d", filelistIndex), str);
                                            }
                                            break;
                                    }
                                }
                            }
                        }

                        // Signals isFileListUpdate callers that an entry was processed; set even
                        // when no FileListInfo was found.
                        synchronized(filelistUpdate){
                            filelistUpdate = new Boolean(true);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    /**
     * Queue filled by rcvProcessForFileList and drained by the file-list worker; the list object
     * is also its lock.
     */
    ArrayList<SimplePacketData> recvFilelists;


    /**
     * Acts only when the USB screen is current and the entry belongs to USB media; otherwise
     * nothing is posted.
     */
    void changeListButton(FileList.CurrentDisplayMode mode, boolean on){
        GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();
        if((cur_mode == GlobalData.display_mode.USB_MODE) && (mode == FileList.CurrentDisplayMode.USB_DISPLAY_MODE)){
            Play playingMode = (Play)GlobalData.getMode(cur_mode);
            if(playingMode != null){
                Message msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_LIST_BUTTON);
                Bundle data = new Bundle();
                data.putBoolean(Play.KEY_CHANGE_LIST_BUTTON, on);
                msg.setData(data);
                playingMode.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * True when the current SD or USB flat list already holds at least info.total entries and both
     * counts are positive, meaning the whole list has arrived. Any other display mode gives false.
     */
    public boolean checkListNum()
    {
        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.SD_MODE || GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.USB_MODE){
                FileList.CurrentDisplayMode mode = null;
                if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.SD_MODE)
                    mode = FileList.CurrentDisplayMode.SD_DISPLAY_MODE;
                else if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.USB_MODE)
                    mode = FileList.CurrentDisplayMode.USB_DISPLAY_MODE;
                FileListInfo info = GlobalData.getFileListInfo(mode, GlobalData.getCurrentNaviMode());
                int total = info.total;
                ArrayList<String> list = (ArrayList<String>)info.list;
                int listSize = list.size();
                if( listSize > 0 && total > 0 && (listSize >= total) )
                    return true;

        }
        return false;
    }


    /**
     * Posts msg_num to the user EQ screen if that screen has been created.
     */
    void sendMessageToUserEQMode(int msg_num){
        UserEQSetting userEQSettingMode = (UserEQSetting)GlobalData.getMode(GlobalData.display_mode.USER_EQ_SETTING_MODE);
        if(userEQSettingMode != null){
            Message msg = userEQSettingMode.getHandler().obtainMessage(msg_num);
            userEQSettingMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Applies the one-argument 3D sound and EQ preset frames to GlobalData, then notifies the user
     * EQ screen, the current play screen and the AUX screen. An unknown argument returns false
     * before any notification is sent.
     */
    boolean rcvProcessForSettingMode(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == SettingMode.SOUND_3D_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SettingMode.SOUND_3D_ARG_ON_FROM860:

                        GlobalData.setSound3DOn(true);
                        Log.e("cmd", "3d ----------------3");
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.S3D);
                        sendMessageToUserEQMode(UserEQSetting.MESSAGE_3D_ON);
                        break;
                    case SettingMode.SOUND_3D_ARG_OFF_FROM860:
                        GlobalData.setSound3DOn(false);
                        sendMessageToUserEQMode(UserEQSetting.MESSAGE_3D_OFF);
                        break;
                    default:
                        return result;
                }
                sendMessageToUserEQSegDisplay();
                sendMessageToAuxMode(AuxInPlay.MESSAGE_DISPLAY_USER_EQ);
                result = true;
            }
            else if (header == SettingMode.EQ_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SettingMode.EQ_ARG_FLAT_FROM860:
                        Log.e("cmd", "flat -----------------1");
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.FLAT);

                        sendMessageToUserEQMode(UserEQSetting.MESSAGE_FLAT);
                        break;
                    case SettingMode.EQ_ARG_PS1_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS1);
                        break;
                    case SettingMode.EQ_ARG_PS2_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS2);
                        break;
                    case SettingMode.EQ_ARG_PS3_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS3);
                        break;
                    default:
                        return result;
                }
                sendMessageToUserEQSegDisplay();
                sendMessageToAuxMode(AuxInPlay.MESSAGE_DISPLAY_USER_EQ);
                sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                result = true;
            }
        }
        return result;
    }
    /**
     * Validator for setting-mode frames. Each logging case falls through into the accepting case
     * below it. Besides the two headers the handler acts on, it also accepts the dimmer header
     * with no arguments, which the handler does not act on.
     */
    boolean rcvValidProcessForSettingMode(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == SettingMode.SOUND_3D_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SettingMode.SOUND_3D_ARG_ON_FROM860:
                        Log.e("cmd", "3d on -----------------2");
                    case SettingMode.SOUND_3D_ARG_OFF_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == SettingMode.EQ_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SettingMode.EQ_ARG_FLAT_FROM860:
                        Log.e("cmd", "flat -----------------2");
                    case SettingMode.EQ_ARG_PS1_FROM860:
                    case SettingMode.EQ_ARG_PS2_FROM860:
                    case SettingMode.EQ_ARG_PS3_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == SettingMode.DIMMER_HEADER_TO860 && argumentLength == 0){
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts msg_num to the AUX screen if it has been created.
     */
    void sendMessageToAuxMode(int msg_num){
        AuxInPlay auxMode =  (AuxInPlay)GlobalData.getMode(GlobalData.display_mode.AUX_MODE);
        if(auxMode != null){
            Message msg = auxMode.getHandler().obtainMessage(msg_num);
            auxMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Posts msg_num with the given Bundle to the user EQ screen if it has been created.
     */
    void sendMessageToUserSettingMode(int msg_num, Bundle data){
        UserEQSetting settingMode = (UserEQSetting)GlobalData.getMode(GlobalData.display_mode.USER_EQ_SETTING_MODE);
        if(settingMode != null){
            Message msg = settingMode.getHandler().obtainMessage(msg_num);

            msg.setData(data);
            settingMode.getHandler().sendMessage(msg);

        }
    }

    /**
     * Stores the band frequency in GlobalData and tells the user EQ screen which band changed.
     */
    void setBandFreq(int band, int freq){
        GlobalData.setUserEQFreq(band, freq);
        Bundle data = new Bundle();
        data.putInt(UserEQSetting.KEY_BAND_NUM, band);
        sendMessageToUserSettingMode(UserEQSetting.MESSAGE_UPDATE_BAND_FREQ, data);
    }

    /**
     * Only tells the user EQ screen the new value; nothing is stored in GlobalData here.
     */
    void setBandValue(int band, int value){
        Bundle data = new Bundle();
        data.putInt(UserEQSetting.KEY_BAND, band);
        data.putInt(UserEQSetting.KEY_DB_VALUE, value);
        sendMessageToUserSettingMode(UserEQSetting.MESSAGE_CHANGE_BAND_VALUE, data);
    }

    /**
     * Handles preset band tables, single band values and frequencies, and coefficient requests,
     * which are answered with a computed reply frame. Returns false for a null argument array, an
     * unknown selector or an unexpected header or length.
     */
    boolean rcvProcessForEQSettingMode(int header, int argument[], int argumentLength){
        if(argument == null)
            return false;
        boolean result = false;
        if(header == EQSettingMode.USER_EQ_7BAND_HEADER_FROM860 && argumentLength == 8){

            // When getPressedEQ is set and the user EQ screen is not current, the flag is cleared
            // and that screen is opened before the values are applied.
            if( (GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.USER_EQ_SETTING_MODE) && GlobalData.getPressedEQ() ){

                GlobalData.setPressedEQ(false);
                GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.USER_EQ_SETTING_MODE);
            }
            switch(argument[0]){
                case EQSettingMode.USER_EQ_7BAND_ARG1_PS1_FROM860:
                    GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS1);
                    Log.e(TAG, "PS1 7BAND");
                    // Preset slot 0 holds PS1; band i is stored at index i and shown as band i +
                    // 1, so argument 1 becomes band 1.
                    for ( int i = 0; i < 7; i++){
                        GlobalData.setPresetBandValue(0, i+0, argument[i+1]);
                        setBandValue(i+1, argument[i+1]);
                    }

                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                    result = true;
                    break;
                case EQSettingMode.USER_EQ_7BAND_ARG1_PS2_FROM860:
                    GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS2);
                    Log.e(TAG, "PS2 7BAND");
                    for ( int i = 0; i < 7; i++){
                        GlobalData.setPresetBandValue(1, i+0, argument[i+1]);
                        setBandValue(i+1, argument[i+1]);
                    }

                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                    result = true;
                    break;
                case EQSettingMode.USER_EQ_7BAND_ARG1_PS3_FROM860:
                    GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS3);
                    Log.e(TAG, "PS3 7BAND");
                    for ( int i = 0; i < 7; i++){
                        GlobalData.setPresetBandValue(2, i+0, argument[i+1]);
                        setBandValue(i+1, argument[i+1]);
                    }

                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                    result = true;
                    break;
                // FLAT fills slot 3 with the value 6 for every band. Only when getEqRedisplay is
                // true are the received values also stored in slot 4 and shown.
                case EQSettingMode.USER_EQ_7BAND_ARG1_FLAT_FROM860:
                    Log.e(TAG, "FLAT 7BAND");
                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_FLAT);
                    for ( int i = 0; i < 7; i++){
                        GlobalData.setPresetBandValue(3, i+0, 6);
                    }
                    if( !GlobalData.getEqRedisplay() ) {
                        result = true;
                        return result;
                    }
                    for ( int i = 0; i < 7; i++){
                        GlobalData.setPresetBandValue(4, i+0, argument[i+1]);
                        setBandValue(i+1, argument[i+1]);
                    }

                    sendMessageToUserEQMode(UserEQSetting.MESSAGE_PROGRESS_OFF);
                    result = true;
                    break;
                default:
                    return false;
            }
        }
        else if(header == EQSettingMode.USER_EQ_BAND_SETTING_HEADER_FROM860 && argumentLength == 2){
            int freqBand = 0;

            // The first argument names band 1 to 7 and the second is the value for it.
            switch(argument[0]){
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_1BAND_FROM860:
                    freqBand = 1;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_2BAND_FROM860:
                    freqBand = 2;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_3BAND_FROM860:
                    freqBand = 3;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_4BAND_FROM860:
                    freqBand = 4;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_5BAND_FROM860:
                    freqBand = 5;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_6BAND_FROM860:
                    freqBand = 6;
                    break;
                case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_7BAND_FROM860:
                    freqBand = 7;
                    break;
                default:
                    return result;
            }

            setBandValue(freqBand, argument[1] );
            result = true;

        }
        else if(header == EQSettingMode.USER_EQ_BAND_FREQ_SETTING_HEADER_FROM860 && argumentLength == 3){
            // Big-endian 16-bit frequency: 0x03 0xE8 gives 1000.
            int freq = (argument[1] << 8 & 0xff00) | (argument[2] & 0xff);
            int band;
            switch(argument[0]){
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_1BAND_FROM860:
                    band = 1;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_2BAND_FROM860:
                    band = 2;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_3BAND_FROM860:
                    band = 3;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_4BAND_FROM860:
                    band = 4;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_5BAND_FROM860:
                    band = 5;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_6BAND_FROM860:
                    band = 6;
                    break;
                case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_7BAND_FROM860:
                    band = 7;
                    break;
                default:
                    return result;
            }
            setBandFreq(band, freq);
            result = true;
        }
        else if(header == EQSettingMode.USER_EQ_REQ_COEF_FROM860 && argumentLength == 3){
            // Single-band request: gain in argument 0 and a 16-bit frequency in arguments 1 and 2.
            // Each of the five coefficients is sent as its low 24 bits in three big-endian bytes,
            // so 0x012345 becomes 0x01 0x23 0x45. If ftool_ComputeCoefFromPeq fails, no reply is
            // sent but the frame still counts as handled.
            double gain = argument[0];
            double freq = ((argument[1] << 8) & 0xff00) | (argument[2] & 0xff);
            int coef[] = new int[5]; // 5 coefficients
            if(GlobalData.ftool_ComputeCoefFromPeq(gain, freq, coef)){
                int arg[] = new int[3 * 5];
                for(int i = 0;i < 5;i++){
                    arg[i * 3] = (coef[i] >> 16) & 0xff;
                    arg[i * 3 + 1] = (coef[i] >> 8) & 0xff;
                    arg[i * 3 + 2] = coef[i] & 0xff;
                }
                // sendMessage returns false and sends nothing while a tracked frame is pending.
                sendMessage(CMD.EQSETTING_MODE, EQSettingMode.USER_EQ_RESPONSE_COEF_TO860, arg, 3 * 5);
            }
            result = true;
        }
        else if(header == EQSettingMode.USER_EQ_REQ_COEF_ALL_FROM860 && argumentLength == 21){
            // All-band request: gains in arguments 0 to 6, and band j's frequency in arguments 7 +
            // 2j and 8 + 2j. Band j's 15 reply bytes start at j * 15: band 2 reads arguments 11
            // and 12 and fills entries 30 to 44. A band whose computation fails stays all zero in
            // the 105-byte reply.
            int arg[] = new int[5 * 3 * 7];
            for(int j = 0;j < 7;j++){
                double gain = argument[j];
                double freq = ((argument[j * 2 + 7] << 8) & 0xff00) | (argument[j * 2 + 7 + 1] & 0xff);
                int coef[] = new int[5]; // 5 coefficients
                if(GlobalData.ftool_ComputeCoefFromPeq(gain, freq, coef)){
                    for(int i = 0;i < 5;i++){
                        arg[j * 15 + i * 3] = (coef[i] >> 16) & 0xff;
                        arg[j * 15 + i * 3 + 1] = (coef[i] >> 8) & 0xff;
                        arg[j * 15 + i * 3 + 2] = coef[i] & 0xff;
                    }
                }
            }
            sendMessage(CMD.EQSETTING_MODE, EQSettingMode.USER_EQ_RESPONSE_COEF_ALL_TO860, arg, 3 * 5 * 7);
            result = true;
        }
        return result;
    }
    /**
     * Accepts the same headers and lengths as the handler; preset and band selectors must be known
     * values, while coefficient requests accept any content.
     */
    boolean rcvValidProcessForEQSettingMode(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == EQSettingMode.USER_EQ_7BAND_HEADER_FROM860 && argumentLength == 8){
                switch(argument[0]){
                    case EQSettingMode.USER_EQ_7BAND_ARG1_FLAT_FROM860:
                    case EQSettingMode.USER_EQ_7BAND_ARG1_PS1_FROM860:
                    case EQSettingMode.USER_EQ_7BAND_ARG1_PS2_FROM860:
                    case EQSettingMode.USER_EQ_7BAND_ARG1_PS3_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == EQSettingMode.USER_EQ_BAND_SETTING_HEADER_FROM860 && argumentLength == 2){
                switch(argument[0]){
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_1BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_2BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_3BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_4BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_5BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_6BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_SETTING_ARG1_7BAND_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == EQSettingMode.USER_EQ_BAND_FREQ_SETTING_HEADER_FROM860 && argumentLength == 3){
                switch(argument[0]){
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_1BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_2BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_3BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_4BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_5BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_6BAND_FROM860:
                    case EQSettingMode.USER_EQ_BAND_FREQ_SETTING_ARG1_7BAND_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == EQSettingMode.USER_EQ_REQ_COEF_FROM860 && argumentLength == 3){
                result = true;
            }
            else if(header == EQSettingMode.USER_EQ_REQ_COEF_ALL_FROM860 && argumentLength == 21){
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks the radio, USB and AUX screens to redraw their segment indicators; each screen is
     * skipped if it has not been created.
     */
    void sendMessageToSegDisplay(){
        RadioPlay radioMode =  (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_SEGS);
            radioMode.getHandler().sendMessage(msg);
        }
        USBPlay usbplayingMode =  (USBPlay)GlobalData.getMode(GlobalData.display_mode.USB_MODE);
        if(usbplayingMode != null){
            Message msg = usbplayingMode.getHandler().obtainMessage(Mode.MESSAGE_DISPLAY_SEGS);
            usbplayingMode.getHandler().sendMessage(msg);
        }
        AuxInPlay auxInMode =  (AuxInPlay)GlobalData.getMode(GlobalData.display_mode.AUX_MODE);
        if(auxInMode != null){
            Message msg = auxInMode.getHandler().obtainMessage(Mode.MESSAGE_DISPLAY_SEGS);
            auxInMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Only the current screen, when it is SD, USB, radio, AUX or A2DP, is asked to redraw its user
     * EQ label.
     */
    void sendMessageToUserEQSegDisplay(){
        GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();
        if(cur_mode == GlobalData.display_mode.SD_MODE || cur_mode == GlobalData.display_mode.USB_MODE){
            Play playingMode =  (Play)GlobalData.getMode(cur_mode);
            if(playingMode != null){
                Message msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_DISPLAY_USER_EQ);
                playingMode.getHandler().sendMessage(msg);
            }
        }
        if(cur_mode == GlobalData.display_mode.RADIO_MODE){
            RadioPlay radioMode =  (RadioPlay)GlobalData.getMode(cur_mode);
            if(radioMode != null){
                Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_USER_EQ);
                radioMode.getHandler().sendMessage(msg);
            }
        }
        if(cur_mode == GlobalData.display_mode.AUX_MODE){
            AuxInPlay auxInMode =  (AuxInPlay)GlobalData.getMode(cur_mode);
            if(auxInMode != null){
                Message msg = auxInMode.getHandler().obtainMessage(AuxInPlay.MESSAGE_DISPLAY_USER_EQ);
                auxInMode.getHandler().sendMessage(msg);
            }
        }
        if(cur_mode == GlobalData.display_mode.A2DP_MODE){
            A2DPPlay a2dpMode =  (A2DPPlay)GlobalData.getMode(cur_mode);
            if(a2dpMode != null){
                Message msg = a2dpMode.getHandler().obtainMessage(A2DPPlay.MESSAGE_DISPLAY_USER_EQ);
                a2dpMode.getHandler().sendMessage(msg);
            }
        }

    }

    /**
     * The radio screen redraws its segments and EQ status; the USB screen redraws its EQ and
     * repeat status.
     */
    void sendMessageToEQSegDisplay(){
        RadioPlay radioMode =  (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_SEGS);
            radioMode.getHandler().sendMessage(msg);

            msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_EQ_STATUS);
            radioMode.getHandler().sendMessage(msg);
        }
        USBPlay usbMode =  (USBPlay)GlobalData.getMode(GlobalData.display_mode.USB_MODE);
        if(usbMode != null){
            Message msg = usbMode.getHandler().obtainMessage(Play.MESSAGE_DISPLAY_USER_EQ);
            usbMode.getHandler().sendMessage(msg);

            msg = usbMode.getHandler().obtainMessage(Play.MESSAGE_DISPLAY_REPEAT_STATUS);
            usbMode.getHandler().sendMessage(msg);
        }

    }

    /**
     * Decodes indicator frames into GlobalData. The flags header carries an on byte and a blink
     * byte with the same bit per indicator: on 0x81 and blink 0x80 gives AF on and blinking and ST
     * on and steady. The EQ header's second argument sets the repeat mode, and the user-EQ and
     * main-flag headers pick a preset or a main-screen source flag.
     */
    boolean rcvProcessForSegDisplay(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == SegDisplay.SEG_DISPLAY_HEADER_FLAGS && argumentLength == 2){
                GlobalData.Seg af_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_AF_FROM860) > 0)
                    af_flag.on = true;
                else
                    af_flag.on = false;
                if((argument[1] & SegDisplay.ARG_AF_FROM860) > 0)
                    af_flag.blink = true;
                else
                    af_flag.blink = false;
                GlobalData.setAF_flag(af_flag);

                GlobalData.Seg pty_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_PTY_FROM860) > 0)
                    pty_flag.on = true;
                else
                    pty_flag.on = false;
                if((argument[1] & SegDisplay.ARG_PTY_FROM860) > 0)
                    pty_flag.blink = true;
                else
                    pty_flag.blink = false;
                GlobalData.setPTY_flag(pty_flag);

                GlobalData.Seg ta_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_TA_FROM860) > 0)
                    ta_flag.on = true;
                else
                    ta_flag.on = false;
                if((argument[1] & SegDisplay.ARG_TA_FROM860) > 0)
                    ta_flag.blink = true;
                else
                    ta_flag.blink = false;
                GlobalData.setTA_flag(ta_flag);

                GlobalData.Seg tp_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_TP_FROM860) > 0)
                    tp_flag.on = true;
                else
                    tp_flag.on = false;
                if((argument[1] & SegDisplay.ARG_TP_FROM860) > 0)
                    tp_flag.blink = true;
                else
                    tp_flag.blink = false;
                GlobalData.setTP_flag(tp_flag);

                GlobalData.Seg eon_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_EON_FROM860) > 0)
                    eon_flag.on = true;
                else
                    eon_flag.on = false;
                if((argument[1] & SegDisplay.ARG_EON_FROM860) > 0)
                    eon_flag.blink = true;
                else
                    eon_flag.blink = false;
                GlobalData.setEON_flag(eon_flag);

                GlobalData.Seg reg_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_REG_FROM860) > 0)
                    reg_flag.on = true;
                else
                    reg_flag.on = false;
                if((argument[1] & SegDisplay.ARG_REG_FROM860) > 0)
                    reg_flag.blink = true;
                else
                    reg_flag.blink = false;
                GlobalData.setREG_flag(reg_flag);

                GlobalData.Seg loc_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_LOC_FROM860) > 0)
                    loc_flag.on = true;
                else
                    loc_flag.on = false;
                if((argument[1] & SegDisplay.ARG_LOC_FROM860) > 0)
                    loc_flag.blink = true;
                else
                    loc_flag.blink = false;
                GlobalData.setLOC_flag(loc_flag);

                GlobalData.Seg st_flag = new GlobalData.Seg();
                if((argument[0] & SegDisplay.ARG_ST_FROM860) > 0)
                    st_flag.on = true;
                else
                    st_flag.on = false;
                if((argument[1] & SegDisplay.ARG_ST_FROM860) > 0)
                    st_flag.blink = true;
                else
                    st_flag.blink = false;
                GlobalData.setST_flag(st_flag);

                sendMessageToSegDisplay();
                result = true;
            }
            else if(header == SegDisplay.EQ_HEADER_FROM860 && argumentLength == 4){

                // The checks run in order and each match overwrites the previous mode, so the last
                // one wins: 0xC0 gives REPEAT_FOLDER, 0x60 SHUFFLE_FOLDER, and 0x90 first sets
                // REPEAT_ONE and then INTRO_ALL. With none of these bits set the stored mode is
                // left unchanged.
                if((argument[1] & SegDisplay.EQ_REPEAT_ARG2_FROM860) > 0 && (argument[1] & SegDisplay.EQ_FOLDER_ARG2_FROM860) == 0){
                    Log.e(TAG, "rcvProcessForSegDisplay()");
                    GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);
                }
                if((argument[1] & SegDisplay.EQ_REPEAT_ARG2_FROM860) > 0 && (argument[1] & SegDisplay.EQ_FOLDER_ARG2_FROM860) > 0){
                    Log.e(TAG, "rcvProcessForSegDisplay()");
                    GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_FOLDER);
                }
                if((argument[1] & SegDisplay.EQ_SHUFFLE_ARG2_FROM860) > 0){
                    Log.e(TAG, "rcvProcessForSegDisplay()");
                    if((argument[1] & SegDisplay.EQ_FOLDER_ARG2_FROM860) > 0) // shuffle folder
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_FOLDER);
                    else // shuffle all
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);
                }
                if((argument[1] & SegDisplay.EQ_INTRO_ARG2_FROM860) > 0){
                    Log.e(TAG, "rcvProcessForSegDisplay()");
                    if((argument[1] & SegDisplay.EQ_FOLDER_ARG2_FROM860) > 0) // intro folder
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.INTRO_FOLDER);
                    else // intro all
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.INTRO_ALL);
                }

                // AMS never blinks; of the four arguments only the second is read in this branch.
                GlobalData.Seg ams_flag = new GlobalData.Seg();
                ams_flag.blink = false;
                if((argument[1] & SegDisplay.EQ_AMS_ARG2_FROM860) > 0)
                    ams_flag.on = true;
                else
                    ams_flag.on = false;
                GlobalData.setAMS_flag(ams_flag);

                sendMessageToEQSegDisplay();
                result = true;
            }
            else if(header == SegDisplay.USER_EQ_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SegDisplay.USER_EQ_ARG_PS1_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS1);
                        break;
                    case SegDisplay.USER_EQ_ARG_PS2_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS2);
                        break;
                    case SegDisplay.USER_EQ_ARG_PS3_FROM860:
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.PS3);
                        break;
                    case SegDisplay.USER_EQ_ARG_FLAT_FROM860:
                        Log.e("cmd", "flat -----------------3");
                        GlobalData.setCurrentEQ(GlobalData.CurrentEQ.FLAT);
                        break;
                    default:
                        return result;
                }
                sendMessageToUserEQSegDisplay();
                result = true;
            }
            else if(header == SegDisplay.MAIN_FLAG_HEADER_FROM860 && argumentLength == 1){
                // These flag messages go to whichever screen is current, not to the main screen
                // object.
                switch(argument[0]){
                    case SegDisplay.MAIN_FLAG_A2DP_FROM860:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_A2DP);
                        Log.e("flag", "1");
                        break;
                    case SegDisplay.MAIN_FLAG_USB_FROM860:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_USB);
                        Log.e("flag", "2");
                        break;
                    case SegDisplay.MAIN_FLAG_RADIO_FROM860:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_RADIO);
                        Log.e("flag", "3");
                        break;
                    case SegDisplay.MAIN_FLAG_AUX_FROM860:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_AUX);
                        Log.e("flag", "4");
                        break;
                    default:
                        Log.e("flag", "false");
                        return result;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Accepts the flags and EQ headers regardless of argument count, although the handler acts
     * only on 2 and 4 arguments respectively.
     */
    boolean rcvValidProcessForSegDisplay(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == SegDisplay.SEG_DISPLAY_HEADER_FLAGS || header == SegDisplay.EQ_HEADER_FROM860){
                result = true;
            }
            else if(header == SegDisplay.MAIN_FLAG_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SegDisplay.MAIN_FLAG_A2DP_FROM860:
                    case SegDisplay.MAIN_FLAG_USB_FROM860:
                    case SegDisplay.MAIN_FLAG_RADIO_FROM860:
                    case SegDisplay.MAIN_FLAG_AUX_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == SegDisplay.USER_EQ_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case SegDisplay.USER_EQ_ARG_PS1_FROM860:
                    case SegDisplay.USER_EQ_ARG_PS2_FROM860:
                    case SegDisplay.USER_EQ_ARG_PS3_FROM860:
                    case SegDisplay.USER_EQ_ARG_FLAT_FROM860:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Posts msg_num to the A2DP screen if it has been created.
     */
    void sendMessageToA2DPPlay(int msg_num){
        Log.e("a2dp","get message --- 2");
        A2DPPlay a2dpMode =  (A2DPPlay)GlobalData.getMode(GlobalData.display_mode.A2DP_MODE);
        if(a2dpMode != null){
            Message msg = a2dpMode.getHandler().obtainMessage(msg_num);
            a2dpMode.getHandler().sendMessage(msg);
            Log.e("a2dp","get message --- 2-"+msg);
        }
    }

    /**
     * Posts msg_num to the USB play screen if it has been created.
     */
    void sendMessageToUSB(int msg_num){
        Log.e("usb","get message --- 2");
        Play usbMode =  (Play)GlobalData.getMode(GlobalData.display_mode.USB_MODE);
        if(usbMode != null){
            Message msg = usbMode.getHandler().obtainMessage(msg_num);
            usbMode.getHandler().sendMessage(msg);
        }
    }


    /**
     * The value header stores a repeat or shuffle mode and tells the USB screen. The A2DP
     * repeat/shuffle header goes to the A2DP screen when it is current and is otherwise only
     * stored. The A2DP play header moves tracks or toggles playback.
     */
    boolean rcvProcessForPlaySetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == PlaySettingMode.Value.VALUE_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlaySettingMode.Value.REPEAT_TRACK_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_ONE);

                        sendMessageToUSB(Play.MESSAGE_REPEAT_ONE);
                        break;
                    case PlaySettingMode.Value.REPEAT_FOLDER_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_FOLDER);

                        sendMessageToUSB(Play.MESSAGE_REPEAT_FOLDER);
                        break;
                    case PlaySettingMode.Value.SHUFFLE_ALL_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);

                        sendMessageToUSB(Play.MESSAGE_SHUFFLE_ALL);
                        break;
                    case PlaySettingMode.Value.SHUFFLE_FOLDER_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_FOLDER);

                        sendMessageToUSB(Play.MESSAGE_SHUFFLE_FOLDER);
                        break;
                    // RESET stores REPEAT_ALL as the repeat mode.
                    case PlaySettingMode.Value.RESET_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_ALL);

                        sendMessageToUSB(Play.MESSAGE_RESET);
                        break;
                    case PlaySettingMode.Value.REPEAT_OFF_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.REPEAT_OFF);

                        sendMessageToUSB(Play.MESSAGE_REPEAT_OFF);
                        break;

                    case PlaySettingMode.Value.SHUFFLE_RPT_ONE_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ONE);

                        sendMessageToUSB(Play.MESSAGE_SHUFFLE_RPT_ONE);
                        break;
                    case PlaySettingMode.Value.SHUFFLE_RPT_ALL_ARG_FROM860:
                        GlobalData.setCurrentRepeatMode(GlobalData.CurrentRepeatMode.SHUFFLE_RPT_ALL);

                        sendMessageToUSB(Play.MESSAGE_SHUFFLE_RPT_ALL);
                        break;
                    default:
                        return result;
                }
                result = true;
            }

            else if(header == PlaySettingMode.A2dp_Repeat_Shuffle.VALUE_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlaySettingMode.A2dp_Repeat_Shuffle.A2DP_REPEAT_ARG_FROM860:
                        Log.e("a2dp", "-- remote key -- repeaT");
                        // When the A2DP screen is not current, the mode is only stored with
                        // setCurrentRepeatModeForA2dpMode.
                        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.A2DP_MODE){
                            sendMessageToA2DPPlay(A2DPPlay.MESSAGE_REPEAT);
                            break;
                        }
                        else{
                            GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.REPEAT_ALL);
                        }
                        break;
                    case PlaySettingMode.A2dp_Repeat_Shuffle.A2DP_SHUFFLE_ARG_FROM860:
                        Log.e("a2dp", "-- remote key -- SHUFFLE");
                        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.A2DP_MODE){
                            sendMessageToA2DPPlay(A2DPPlay.MESSAGE_SHUFFLE);
                            break;
                        }
                        else{
                            GlobalData.setCurrentRepeatModeForA2dpMode(GlobalData.CurrentRepeatMode.SHUFFLE_ALL);
                        }
                        break;
                    default:
                        return result;
                }
                result = true;
            }

            else if(header == PlaySettingMode.Value.A2DP_PLAY_HEADER_FROM860 && argumentLength == 1){
                Log.e("a2dp","get message --- 1");
                switch(argument[0]){
                    case PlaySettingMode.Value.NEXT_TRACK_ARG_FROM860:
                        Log.e("a2dp","get message --- 1-1");
                        // Off the A2DP screen, the track change goes straight through A2DPPlay's
                        // static helpers with its shared player.
                        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.A2DP_MODE){
                            sendMessageToA2DPPlay(A2DPPlay.MESSAGE_NEXT_TRACK);
                            break;
                        }
                        else{
                            A2DPPlay.nextPlayRemote(A2DPPlay.mPlayer);
                        }
                        break;
                    case PlaySettingMode.Value.BACK_TRACK_ARG_FROM860:
                        Log.e("a2dp","get message --- 1-2");
                        if(GlobalData.getCurrentDisplayMode() == GlobalData.display_mode.A2DP_MODE){
                            sendMessageToA2DPPlay(A2DPPlay.MESSAGE_BACK_TRACK);
                            break;
                        }else{
                            A2DPPlay.backPlayRemote(A2DPPlay.mPlayer);
                        }
                        break;
                    case PlaySettingMode.Value.PLAY_PAUSE_ARG_FROM860:
                        Log.e("a2dp","get message --- 1-3");
                        // Toggles the shared player directly, whichever screen is current, and
                        // then tells the A2DP screen to update.
                        if(A2DPPlay.mPlayer != null && A2DPPlay.mPlayer.isPlaying())
                            A2DPPlay.mPlayer.pause();
                        else if(A2DPPlay.mPlayer != null && A2DPPlay.mPlayer.isPlaying() == false)
                            A2DPPlay.mPlayer.start();
                        sendMessageToA2DPPlay(A2DPPlay.MESSAGE_PLAY_PAUSE);
                        break;
                    default:
                        return result;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Also accepts INTRO_ALL and INTRO_FOLDER, which the handler has no case for, so those frames
     * are acknowledged as valid but change nothing.
     */
    boolean rcvValidProcessForPlaySetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == PlaySettingMode.Value.VALUE_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlaySettingMode.Value.REPEAT_TRACK_ARG_FROM860:
                    case PlaySettingMode.Value.REPEAT_FOLDER_ARG_FROM860:
                    case PlaySettingMode.Value.SHUFFLE_ALL_ARG_FROM860:
                    case PlaySettingMode.Value.SHUFFLE_FOLDER_ARG_FROM860:
                    case PlaySettingMode.Value.INTRO_ALL_ARG_FROM860:
                    case PlaySettingMode.Value.INTRO_FOLDER_ARG_FROM860:
                    case PlaySettingMode.Value.RESET_ARG_FROM860:
                    case PlaySettingMode.Value.REPEAT_OFF_ARG_FROM860:
                    case PlaySettingMode.Value.SHUFFLE_RPT_ONE_ARG_FROM860:
                    case PlaySettingMode.Value.SHUFFLE_RPT_ALL_ARG_FROM860:
                        result = true;
                        break;
                }
            }

            else if(header == PlaySettingMode.A2dp_Repeat_Shuffle.VALUE_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlaySettingMode.A2dp_Repeat_Shuffle.A2DP_REPEAT_ARG_FROM860:
                    case PlaySettingMode.A2dp_Repeat_Shuffle.A2DP_SHUFFLE_ARG_FROM860:
                        result = true;
                        break;
                }
            }

            else if(header == PlaySettingMode.Value.A2DP_PLAY_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlaySettingMode.Value.NEXT_TRACK_ARG_FROM860:
                    case PlaySettingMode.Value.BACK_TRACK_ARG_FROM860:
                    case PlaySettingMode.Value.PLAY_PAUSE_ARG_FROM860:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the list style in GlobalData; only the switch to the flat list also notifies the file
     * list screen.
     */
    boolean rcvProcessForFolderNaviSetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == FolderNaviSettingMode.HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case FolderNaviSettingMode.FULL_NAVI_FOLDER_STRUCTURE_ARG_FROM860:
                        GlobalData.setCurrentNaviMode(FileList.ListNaviMode.FULL_NAVI_MODE);
                        break;
                    case FolderNaviSettingMode.FILE_NAVI_FOLDER_STRUCTURE_ARG_FROM860:
                        GlobalData.setCurrentNaviMode(FileList.ListNaviMode.FILE_NAVI_MODE);
                        sendMessageToFilelist(A2DPFileList.MESSAGE_CHANGE_NAVI_MODE);
                        break;
                    default:
                        return result;
                }
                result = true;
            }
        }
        return result;
    }
    boolean rcvValidProcessForFolderNaviSetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == FolderNaviSettingMode.HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case FolderNaviSettingMode.FILE_NAVI_FOLDER_STRUCTURE_ARG_FROM860:
                    case FolderNaviSettingMode.FULL_NAVI_FOLDER_STRUCTURE_ARG_FROM860:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Posts msg_num to the file list screen if it has been created.
     */
    void sendMessageToFilelist(int msg_num){
        Mode FilelistMode =  GlobalData.getMode(GlobalData.display_mode.FILELIST_MODE);
        if(FilelistMode != null){
            Message msg = FilelistMode.getHandler().obtainMessage(msg_num);
            FilelistMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Argument 0 is the current volume and argument 1 the maximum; both are stored before
     * display_current_volume redraws.
     */
    boolean rcvProcessForVolumeSetting(int header, int argument[], int argumentLength){
        if(argument == null || argumentLength != 2)
            return false;
        GlobalData.setCurrentVolume(argument[0]);
        GlobalData.setMaxVolume(argument[1]);
        GlobalData.display_current_volume();
        return true;
    }

    boolean rcvValidProcessForVolumeSetting(int header, int argument[], int argumentLength){
        if(argument == null || argumentLength != 2)
            return false;
        return true;
    }

    /**
     * One argument, 1 for mute on and 2 for off; the volume display is redrawn in both cases, and
     * any other value returns false.
     */
    boolean rcvProcessForMuteSetting(int header, int argument[], int argumentLength){
        if (argument == null)
            return false;

        if(argumentLength == 1){
            if(argument[0] == MainMode.Mute.ARG_MUTE_ON_FROM860){
                GlobalData.setMute(true);
                GlobalData.display_current_volume();
            }
            else if(argument[0] == MainMode.Mute.ARG_MUTE_OFF_FROM860){
                GlobalData.setMute(false);
                GlobalData.display_current_volume();
            }
            else
                return false;
        }
        else
            return false;
        return true;
    }
    boolean rcvValidProcessForMuteSetting(int header, int argument[], int argumentLength){
        if (argument == null || argumentLength != 1)
            return false;
        if(argument[0] == MainMode.Mute.ARG_MUTE_ON_FROM860)
            return true;
        else if (argument[0] == MainMode.Mute.ARG_MUTE_OFF_FROM860)
            return true;
        else
            return false;
    }

    /**
     * Posts msg_num with one string value to the radio screen if it exists.
     */
    void sendMessageToRadioMode(int msg_num, String key, String value){
        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putString(key, value);
            msg.setData(data);
            radioMode.getHandler().sendMessage(msg);
        }
    }
    /**
     * Posts msg_num with one boolean value to the radio screen if it exists.
     */
    void sendMessageToRadioMode(int msg_num, String key, boolean value){
        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putBoolean(key, value);
            msg.setData(data);
            radioMode.getHandler().sendMessage(msg);
        }
    }
    /**
     * Sends one preset's label and its number 1 to 6 to the radio screen.
     */
    void sendMessageToRadioModeForPreset(int preset_num, String preset){
        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_PRESET_BUTTON);
            Bundle data = new Bundle();
            data.putString(RadioPlay.KEY_DISPLAY_PRESET_BUTTON, preset);
            data.putInt(RadioPlay.KEY_DISPLAY_PRESET_BUTTON_NUM, preset_num);
            msg.setData(data);
            radioMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Decodes len byte values as UTF-8 with an extra zero byte appended, then trims; an empty or
     * undecodable result becomes a single space. trim removes the appended zero too, since it
     * strips every character up to U+0020, so "FM  " plus the zero gives "FM".
     */
    String convertCharToString(int[] data, int len){
        byte buf[] = new byte[len + 1]; // for null char
        for(int i = 0;i < len;i++)
            buf[i] = (byte)(data[i] & 0xff);
        buf[len] = 0; // null char
        String str = null;
        try {
            str = new String(buf, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(str == null)
            str = " ";
        else{
            str = str.trim();
            if(str.length() <= 0)
                str = " ";
        }
        return str;
    }

    /**
     * Turns tuner frames into radio screen messages. Each header needs an exact argument count; an
     * unknown header, length or flag value returns false.
     */
    boolean rcvProcessForTunnerMode(int header, int argument[], int argumentLength){
        boolean result;
        if(argument == null)
            result = false;
        else{
            switch(header){
                case TunerMode.BAND_AND_ALLPRESETS_HEADER_FROM860:
                    // Forty-one arguments: band name in 0 to 3, six presets of 6 characters in 4
                    // to 39, unit byte in 40. The unit is checked first, so an unknown unit sends
                    // nothing at all.
                    if(argumentLength == 41)
                    {
                        switch(argument[40])
                        {
                            case TunerMode.FREQUENCY_UNIT_MHZ_ARG_FROM860:
                                sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_FREQ_UNIT, RadioPlay.KEY_DISPLAY_FREQ_UNIT, "MHz");
                                break;
                            case TunerMode.FREQUENCY_UINT_KHZ_ARG_FROM860:
                                sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_FREQ_UNIT, RadioPlay.KEY_DISPLAY_FREQ_UNIT, "KHz");
                                break;
                            default:
                                return false; // unknown unit
                        }
                        int i;
                        int argument_pos = 4;
                        sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_BAND, RadioPlay.KEY_DISPLAY_BAND, convertCharToString(argument, 4));
                        int presetFreq[] = new int[6];
                        // Preset i starts at 4 + 6(i - 1): preset 1 at 4 and preset 6 at 34.
                        for(i = 1;i <= 6;i++){
                            System.arraycopy(argument, argument_pos, presetFreq, 0, 6);
                            String freqPreset = convertCharToString(presetFreq, 6);
                            sendMessageToRadioModeForPreset(i, freqPreset);
                            argument_pos += 6;
                        }
                    }
                    else
                    {
                        return false;
                    }

                    return true;
                case TunerMode.CURRENT_FREQ_HEADER_FROM860:
                    if(argumentLength == 6){
                        sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_FREQ, RadioPlay.KEY_DISPLAY_FREQ, convertCharToString(argument, 6));
                        return true;
                    }
                    break;
                case TunerMode.PTYNAME_HEADER_FROM860:
                    if(argumentLength == 9){
                        boolean ptyNameBlink;
                        // Eight name characters, then argument 8 chooses steady or blinking
                        // display.
                        String PTY_name = convertCharToString(argument, 8);
                        switch(argument[8]){
                            case TunerMode.PTYNAME_NORMAL_ARG_FROM860:
                                ptyNameBlink = false;
                                break;
                            case TunerMode.PTYNAME_BLINK_ARG_FROM860:
                                ptyNameBlink = true;
                                break;
                            default:
                                return false;
                        }
                        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
                        if(radioMode != null){
                            Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_PTYNAME);
                            Bundle data = new Bundle();
                            data.putString(RadioPlay.KEY_DISPLAY_PTYNAME, PTY_name);
                            data.putBoolean(RadioPlay.KEY_DISPLAY_PTYNAME_BLINK, ptyNameBlink);
                            msg.setData(data);
                            radioMode.getHandler().sendMessage(msg);
                        }
                        return true;
                    }
                    break;
                case TunerMode.SEARCH_TYPE_HEADER_FROM860:
                    if(argumentLength == 3){
                        sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_TUNNER_SEARCH, RadioPlay.KEY_DISPLAY_TUNNER_SEARCH, convertCharToString(argument, 3));
                        return true;
                    }
                    break;
                case TunerMode.TRAFFIC_STATE_HEADER_FROM860:
                    // A traffic state with one known argument is accepted without any action.
                    if(argumentLength == 1){
                        switch(argument[0]){
                            case TunerMode.TRAFFIC_STATE_OFF_ARG_FROM860:
                            case TunerMode.TRAFFIC_STATE_ON_ARG_FROM860:
                                return true;
                            default:
                                return false;
                        }
                    }
                    // other lengths fall through to the seek display check
                case TunerMode.DISPLAY_SEEK_HEADER_FROM860:
                    // Also reached from the traffic case: a traffic header with no arguments shows
                    // the seek label just like DISPLAY_SEEK does.
                    if(argumentLength == 0){
                        sendMessageToRadioMode(RadioPlay.MESSAGE_DISPLAY_SEEK_LABEL, RadioPlay.KEY_DISPLAY_SEEK_LABEL, true);
                        return true;
                    }
                    break;
            }
            return false;
        }
        return result;
    }
    /**
     * Mirrors the handler's lengths and values, including the same fall-through from traffic state
     * to the seek check.
     */
    boolean rcvValidProcessForTunnerMode(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            switch(header){
                case TunerMode.BAND_AND_ALLPRESETS_HEADER_FROM860:
                    if(argumentLength == 41){
                        switch(argument[40]){
                            case TunerMode.FREQUENCY_UNIT_MHZ_ARG_FROM860:
                            case TunerMode.FREQUENCY_UINT_KHZ_ARG_FROM860:
                                return true;
                        }
                    }
                    break;
                case TunerMode.CURRENT_FREQ_HEADER_FROM860:
                    if(argumentLength == 6)
                        result = true;
                    break;
                case TunerMode.PTYNAME_HEADER_FROM860:
                    if(argumentLength == 9){
                        switch(argument[8]){
                            case TunerMode.PTYNAME_NORMAL_ARG_FROM860:
                            case TunerMode.PTYNAME_BLINK_ARG_FROM860:
                                return true;
                        }
                    }
                    break;
                case TunerMode.SEARCH_TYPE_HEADER_FROM860:
                    if(argumentLength == 3)
                        result = true;
                    break;
                case TunerMode.TRAFFIC_STATE_HEADER_FROM860:
                    if(argumentLength == 1){
                        switch(argument[0]){
                            case TunerMode.TRAFFIC_STATE_OFF_ARG_FROM860:
                            case TunerMode.TRAFFIC_STATE_ON_ARG_FROM860:
                                return true;
                            default:
                                return result;
                        }
                    }
                    // other lengths fall through to the seek display check
                case TunerMode.DISPLAY_SEEK_HEADER_FROM860:
                    if(argumentLength == 0)
                        result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Asks the radio screen to redraw its stereo/mono indicator.
     */
    void sendMessageToRadio(){
        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(GlobalData.display_mode.RADIO_MODE);
        if(radioMode != null){
            Message msg = radioMode.getHandler().obtainMessage(RadioPlay.MESSAGE_DISPLAY_ST_MONO);
            radioMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Bits of the single argument: ST 1, LOC 2, AMS 4; 0x05 sets ST and AMS on and LOC off. Every
     * bit is written, so each frame replaces all three settings.
     */
    boolean rcvProcessForTunerSetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == TunerSettingMode.HEADER_FROM860 && argumentLength == 1){
                if( (argument[0] & TunerSettingMode.ST_ARG_FROM860) > 0)
                    GlobalData.setTuner_setting_st(true);
                else
                    GlobalData.setTuner_setting_st(false);

                if( (argument[0] & TunerSettingMode.LOC_ARG_FROM860) > 0)
                    GlobalData.setTuner_setting_loc(true);
                else
                    GlobalData.setTuner_setting_loc(false);

                if( (argument[0] & TunerSettingMode.AMS_ARG_FROM860) > 0)
                    GlobalData.setTuner_setting_ams(true);
                else
                    GlobalData.setTuner_setting_ams(false);
                sendMessageToRadio();
                result = true;
            }
        }
        return result;
    }

    boolean rcvValidProcessForTunerSetting(int header, int argument[], int argumentLength){
        if(argument != null && header == TunerSettingMode.HEADER_FROM860 && argumentLength == 1)
            return true;
        else
            return false;
    }

    /**
     * Clock frames carry no arguments; receivedPacketProcess only acknowledges them.
     */
    boolean rcvValidProcessForClock(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == ClockMode.CLOCK_DISPLAY_HEADER_FROM860 && argumentLength == 0)
                result = true;
            else if(header == ClockMode.CLOCK_REQUEST_HEADER_FROM860 && argumentLength == 0)
                result = true;
        }
        return result;
    }


    /**
     * Posts to whichever screen is current; the Ex variants below always target the main-mode
     * screen object instead.
     */
    void sendMessageToMainMode(int msg_num){
        Mode curMode = GlobalData.getCurMode();
        if(curMode != null){
            Message msg = curMode.getHandler().obtainMessage(msg_num);
            curMode.getHandler().sendMessage(msg);
        }
    }

    void sendMessageToMainMode(int msg_num, String key, boolean value){
        Mode curMode = GlobalData.getCurMode();
        if(curMode != null){
            Message msg = curMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putBoolean(key, value);
            msg.setData(data);
            curMode.getHandler().sendMessage(msg);
        }
    }

    void sendMessageToMainModeEx(int msg_num){
        Mode mainMode = GlobalData.getMode(GlobalData.display_mode.MAIN_MODE);
        if(mainMode != null){
            Message msg = mainMode.getHandler().obtainMessage(msg_num);
            mainMode.getHandler().sendMessage(msg);
        }
    }

    void sendMessageToMainModeEx(int msg_num, String key, boolean value){
        Mode mainMode = GlobalData.getMode(GlobalData.display_mode.MAIN_MODE);
        if(mainMode != null){
            Message msg = mainMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putBoolean(key, value);
            msg.setData(data);
            mainMode.getHandler().sendMessage(msg);
        }
    }

    void sendMessageToMainModeEx(int msg_num, String key, int value){
        Mode mainMode = GlobalData.getMode(GlobalData.display_mode.MAIN_MODE);
        if(mainMode != null){
            Message msg = mainMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putInt(key, value);
            msg.setData(data);
            mainMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Posts msg_num to the APD screen if it has been created.
     */
    void sendMessageToAPD(int msg_num){
        Mode apdMode = GlobalData.getMode(GlobalData.display_mode.APD_MODE);
        if(apdMode != null){
            Message msg = apdMode.getHandler().obtainMessage(msg_num);
            apdMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Stores the USB button state and tells the main screen to enable or disable the button.
     */
    void disable_usb_mode(boolean disable){
        GlobalData.setUsb_btn_disabled(disable);
        sendMessageToMainModeEx(Main.MESSAGE_USB_DISABLE, Main.KEY_USB_DISABLE, disable);
    }

    /**
     * Handles main-mode frames: source changes through the current screen, power and system off,
     * source availability, sleep, timer, alarm and APD settings. Returns true when a known header
     * and value were applied.
     */
    boolean rcvProcessForMainMode(int header, int[] argument, int argumentLength){
        boolean result = false;
        TimerTask task;
        // A null argument counts as handled; receivedPacketProcess always passes an array.
        if(argument == null)
            result = true;
        else if(header == MainMode.HEADER_FROM860 && argumentLength == 1){
            switch(argument[0]){
                case MainMode.ARG_RADIO_MODE_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.RADIO_MODE);
                    break;
                case MainMode.ARG_SDCARD_MODE_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.SD_MODE);
                    break;
                case MainMode.ARG_USB_MODE_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.USB_MODE);
                    break;
                // These sources are accepted without any change on this side.
                case MainMode.ARG_CD_MODE_FROM860:
                case MainMode.ARG_HANDSFREE_MODE_FROM860:
                case MainMode.ARG_IPOD_SMART_MODE_FROM860:
                case MainMode.ARG_IPOD_PLAY_MODE_FROM860:
                case MainMode.ARG_ACC_OFF_FROM860:
                case MainMode.ARG_LANGUAGE_SETTING_FROM860:
                    break;
                case MainMode.ARG_A2DP_FROM860:
                    if(GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.A2DP_MODE)
                        GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.A2DP_MODE);
                    break;
                case MainMode.ARG_AUX_MODE_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.AUX_MODE);
                    break;
                case MainMode.ARG_SETTING_MODE_FROM860:
                {
                    // Settings open only from the SD, USB, AUX, radio, main or A2DP screens, each
                    // through its own ChangeMode; from SD, USB or A2DP the screen object is taken
                    // as a Play.
                    GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();
                    if(cur_mode != GlobalData.display_mode.SD_MODE && cur_mode != GlobalData.display_mode.USB_MODE
                            && cur_mode != GlobalData.display_mode.AUX_MODE
                            && cur_mode != GlobalData.display_mode.RADIO_MODE
                            && cur_mode != GlobalData.display_mode.MAIN_MODE
                            && cur_mode != GlobalData.display_mode.A2DP_MODE)
                        break;
                    if(cur_mode == GlobalData.display_mode.AUX_MODE){
                        AuxInPlay auxMode = (AuxInPlay)GlobalData.getMode(GlobalData.display_mode.AUX_MODE);
                        if(auxMode != null)
                            auxMode.ChangeMode(GlobalData.display_mode.SETTING_MODE);
                        break;
                    }
                    if(cur_mode == GlobalData.display_mode.RADIO_MODE){
                        RadioPlay radioMode = (RadioPlay)GlobalData.getMode(cur_mode);
                        if(radioMode != null)
                            radioMode.ChangeMode(GlobalData.display_mode.SETTING_MODE);
                        break;
                    }
                    if(cur_mode == GlobalData.display_mode.MAIN_MODE){
                        Main mainMode = (Main)GlobalData.getMode(cur_mode);
                        if(mainMode != null)
                            mainMode.ChangeMode(GlobalData.display_mode.SETTING_MODE);
                        break;
                    }
                    Play playingMode = (Play)GlobalData.getMode(cur_mode);
                    if(playingMode != null)
                        playingMode.ChangeMode(GlobalData.display_mode.SETTING_MODE);
                    break;
                }
                case MainMode.ARG_AUX2_MODE_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.AUX2_MODE);
                    break;
                // The power flag is cleared and the main menu opened first; the main screen gets
                // MESSAGE_POWER_ON 100 ms later on a new Timer thread. The power-on case posts the
                // same message.
                case MainMode.ARG_POWER_OFF_FROM860:
                    GlobalData.setPowerOn(false);
                    GlobalData.getCurMode().GotoMainMenu();
                    GlobalData.setEnableFlag(0);
                    task = new TimerTask(){
                        public void run() {
                            sendMessageToMainModeEx(Main.MESSAGE_POWER_ON);
                        }
                    };
                    new Timer().schedule(task, 100);
                    break;
                case MainMode.ARG_POP_UP_FROM860:
                    sendMessageToMainMode(Mode.MESSAGE_DISPLAY_TRAFFIC_POPUP);
                    break;
                case MainMode.ARG_TIMER_SETTING_FROM860:
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.TIME_SETTING_MODE);
                    break;
                case MainMode.ARG_POWER_ON_FROM860:
                    GlobalData.setPowerOn(true);
                    GlobalData.getCurMode().GotoMainMenu();
                    task = new TimerTask(){
                        public void run() {
                            sendMessageToMainModeEx(Main.MESSAGE_POWER_ON);
                        }
                    };
                    new Timer().schedule(task, 100);
                    break;
                case MainMode.ARG_ALARM_SETTING_MODE_FROM860:
                    if(GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.ALARM_TIME_SETTING_MODE)
                        GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
                    break;
                // Returns to the main menu, then asks the current activity, if one is set, to
                // finish the app.
                case MainMode.ARG_SYSTEM_OFF_FROM860:
                    GlobalData.getCurMode().GotoMainMenu();
                    if(GlobalData.GetCurrentActivity() != null){
                        T60LEDCubeActivity act = (T60LEDCubeActivity)GlobalData.GetCurrentActivity();
                        act.getHandler().sendMessage(act.getHandler().obtainMessage(T60LEDCubeActivity.MESSAGE_FINISH_APP));
                    }
                    break;
                default:
                    return false;
            }
            result = true;
        }
        else if(header == MainMode.PossibleMediaMode.HEADER_FROM860 && argumentLength == 2){
            // USB bit 0x04 of the first argument: 0x05, radio and USB, enables the button, while
            // 0x01 disables it.
            if((argument[0] & MainMode.PossibleMediaMode.USB_MODE_ARG1_FROM860) > 0)
                disable_usb_mode(false);
            else
                disable_usb_mode(true);
            result = true;
        }
        else if(header == MainMode.SLEEP_HEADER_FROM860 && argumentLength == 1){
            switch(argument[0]){
                case MainMode.SLEEP_ARG_ON_FROM860:
                    GlobalData.setSleepOn(true);
                    break;
                case MainMode.SLEEP_ARG_OFF_FROM860:
                    GlobalData.setSleepOn(false);
                    break;
                default:
                    return false;
            }
            sendMessageToMainMode(Main.MESSAGE_SLEEP_ON);
            result = true;
        }
        else if(header == MainMode.TIMER_HEADER_FROM860 && argumentLength == 1){
            switch(argument[0]){
                case MainMode.TIMER_ARG_ON_FROM860:
                    GlobalData.setTimerOn(true);
                    break;
                case MainMode.TIMER_ARG_OFF_FROM860:
                    GlobalData.setTimerOn(false);
                    break;
                default:
                    return false;
            }
            result = true;
        }
        else if(header == MainMode.DISPLAY_HEADER_FROM860 && argumentLength == 1){
            result = true;
        }
        else if(header == MainMode.POWER_HEADER_FROM860 && argumentLength == 1){
            switch(argument[0]){
                case MainMode.POWER_ARG_ON_FROM860:
                    GlobalData.setPowerOn(true);
                    break;
                case MainMode.POWER_ARG_OFF_FROM860:
                    GlobalData.setPowerOn(false);
                    break;
                default:
                    return false;
            }
            GlobalData.getCurMode().GotoMainMenu();
            task = new TimerTask(){
                public void run() {
                    sendMessageToMainModeEx(Main.MESSAGE_POWER_ON);
                }
            };
            new Timer().schedule(task, 100);
            result = true;
        }
        else if(header == MainMode.SLEEP_TIME_HEADER_FROM860 && argumentLength == 1){
            GlobalData.setSleep_time(argument[0]);
            sendMessageToMainModeEx(Main.MESSAGE_DISPLAY_SLEEP_LABEL);
            if(argument[0] != 0)
                GlobalData.setSleepOn(true);
            else
                GlobalData.setSleepOn(false);
            sendMessageToMainMode(Main.MESSAGE_SLEEP_ON);
            result = true;
        }
        else if(header == MainMode.ALARM_HEADER_FROM860 && argumentLength == 1){
            switch(argument[0]){
                case MainMode.ALARM_ARG_ON_FROM860:
                    GlobalData.setAlarmOn(true);
                    break;
                case MainMode.ALARM_ARG_OFF_FROM860:
                    GlobalData.setAlarmOn(false);
                    break;
                default:
                    return false;
            }
            sendMessageToMainMode(Main.MESSAGE_ALARM_ON);
            result = true;
        }
        else{
            // APD settings are stored and the APD screen is shown, but this branch still returns
            // false, as do unknown headers.
            if(header == MainMode.APD_mode_from.HEADER_FROM860 && argumentLength == 2){
                GlobalData.setAPDSetting(argument[0]);
                GlobalData.setAPDTimeSetting(argument[1]);
                sendMessageToAPD(APD.MESSAGE_DISPLAY_APD);
                if(GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.APD_MODE)
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.APD_MODE);
            }
            result = false;
        }
        return result;
    }

    /**
     * Starts from true, so a null argument passes. Recognised headers restrict their argument
     * values; possible-media, sleep time and APD accept any content; an unknown header or length
     * fails.
     */
    boolean rcvValidProcessForMainMode(int header, int[] argument, int argumentLength){
        boolean result = true;

        if(argument != null){
            if(header == MainMode.HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.ARG_RADIO_MODE_FROM860:
                    case MainMode.ARG_SDCARD_MODE_FROM860:
                    case MainMode.ARG_USB_MODE_FROM860:
                    case MainMode.ARG_CD_MODE_FROM860:
                    case MainMode.ARG_HANDSFREE_MODE_FROM860:
                    case MainMode.ARG_A2DP_FROM860:
                    case MainMode.ARG_AUX_MODE_FROM860:
                    case MainMode.ARG_SETTING_MODE_FROM860:
                    case MainMode.ARG_IPOD_SMART_MODE_FROM860:
                    case MainMode.ARG_IPOD_PLAY_MODE_FROM860:
                    case MainMode.ARG_AUX2_MODE_FROM860:
                    case MainMode.ARG_POWER_OFF_FROM860:
                    case MainMode.ARG_ACC_OFF_FROM860:
                    case MainMode.ARG_LANGUAGE_SETTING_FROM860:
                    case MainMode.ARG_POP_UP_FROM860:
                    case MainMode.ARG_TIMER_SETTING_FROM860:
                    case MainMode.ARG_POWER_ON_FROM860:
                    case MainMode.ARG_ALARM_SETTING_MODE_FROM860:
                    case MainMode.ARG_SYSTEM_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.PossibleMediaMode.HEADER_FROM860 && argumentLength == 2){
                // any argument is accepted
            }
            else if(header == MainMode.SLEEP_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.SLEEP_ARG_ON_FROM860:
                    case MainMode.SLEEP_ARG_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.TIMER_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.TIMER_ARG_ON_FROM860:
                    case MainMode.TIMER_ARG_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.DISPLAY_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.DISPLAY_ARG_ON_FROM860:
                    case MainMode.DISPLAY_ARG_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.POWER_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.POWER_ARG_ON_FROM860:
                    case MainMode.POWER_ARG_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.SLEEP_TIME_HEADER_FROM860 && argumentLength == 1){
                // any argument is accepted
            }
            else if(header == MainMode.ALARM_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case MainMode.ALARM_ARG_ON_FROM860:
                    case MainMode.ALARM_ARG_OFF_FROM860:
                        break;
                    default:
                        result = false;
                }
            }
            else if(header == MainMode.APD_mode_from.HEADER_FROM860 && argumentLength == 2){
                // any argument is accepted
            }
            else
                result = false;
        }
        return result;
    }

    /**
     * The status header toggles debugOn, which changes the ACK header written by sendAckPacket and
     * checkNonAckPacket. The 40-argument system information frame yields the head unit version
     * string.
     */
    boolean rcvProcessForConnectionStatus(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == ConnectionStatus.HEADER_FROM860 && argumentLength >= 1){
                switch(argument[0]){
                    case ConnectionStatus.MODE_ENTER_DEBUGGING_MODE_ARG_FROM860:
                        debugOn = true;
                        result = true;
                        break;
                    case ConnectionStatus.MODE_EXIT_DEBUGGING_MODE_ARG_FROM860:
                        debugOn = false;
                        result = true;
                        break;
                    case ConnectionStatus.MODE_REQUEST_CONNECTION_STATUS_ARG_FROM860:
                        result = true;
                        break;
                }
            }
            else if (header == ConnectionStatus.SYSTEM_INFORMATION_HEADER_FROM860 && argumentLength == 40){
                // Only the first four of the 40 bytes form the version; the rest of the buffer
                // stays zero and trim removes it.
                byte[] swVersion = new byte[41];
                for(int i = 0; i < 41;i++)
                    swVersion[i] = 0;

                for(int i = 0;i < 4;i++)
                    swVersion[i] = (byte)(argument[i] & 0xff);
                try {
                    GlobalData.headUnitVersion = new String(swVersion, "UTF8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * The header byte position carries the CPU major number, and arguments 0 to 2 the CPU minor
     * and MCU major and minor. It returns false after storing them; the dispatcher does not use
     * the result.
     */
    boolean rcvProcessForVersion(int header, int[] argument, int argumentLength){
        if(argument == null || argumentLength < 3 || argument.length < 3)
            return false;
        GlobalData.setCPUVersionMa(header);
        GlobalData.setCPUVersionMi(argument[0]);
        GlobalData.setMCUVersionMa(argument[1]);
        GlobalData.setMCUVersionMi(argument[2]);

        sendMessageToMainMode(Main.MESSAGE_CHECK_CPU_VERSION);
        return false;
    }

    /**
     * Applies a status snapshot from header 17 or other headers. Header 17 also turns power on and
     * later sets the main-screen source flag. Bit 0x04 of argument 0 enables the USB button. With
     * 9 arguments: alarm on in 1, sleep time in 3, volume in 4, mute in 5, source flag in 6, alarm
     * hour and minute in 7 and 8.
     */
    boolean rcvProcessForConnectionMessage(int header, int[] argument, int argumentLength){
        boolean result = false;
        if(argument != null && argumentLength >= 1 && argument.length >= 1){
            if(header == 17){
                GlobalData.setPowerOn(true);
                GlobalData.getCurMode().GotoMainMenu();
                TimerTask task = new TimerTask(){
                    public void run() {
                        sendMessageToMainModeEx(Main.MESSAGE_POWER_ON);
                    }
                };
                new Timer().schedule(task, 100);
            }
            if((argument[0] & 0x04) > 0){
                disable_usb_mode(false);
            } else {
                disable_usb_mode(true);
            }

            // One-argument frames stop here after the power and USB updates.
            if(argumentLength < 9 || argument.length < 9)
                return true;

            GlobalData.setAlarmHour(argument[7]);
            GlobalData.setAlarmMinute(argument[8]);

            if(argument[1] == 0x01){//alarm on
                GlobalData.setAlarmOn(true);
            } else {
                GlobalData.setAlarmOn(false);
            }
            sendMessageToMainMode(Main.MESSAGE_ALARM_ON);

            // A non-zero sleep time is stored, turns sleep on and redraws the sleep label; zero
            // only turns sleep off.
            if(argument[3] != 0x00){//sleep on
                GlobalData.setSleep_time(argument[3]);
                GlobalData.setSleepOn(true);
                sendMessageToMainModeEx(Main.MESSAGE_DISPLAY_SLEEP_LABEL);
            } else {
                GlobalData.setSleepOn(false);
            }
            sendMessageToMainMode(Main.MESSAGE_SLEEP_ON);

            GlobalData.setCurrentVolume(argument[4]);

            if(argument[5] == 0x01){//mute on
                GlobalData.setMute(true);
            } else {
                GlobalData.setMute(false);
            }
            GlobalData.display_current_volume();

            if(header == 17){
                // Source flag values 1 to 4 select A2DP, USB, radio and AUX, the same mapping as
                // SegDisplay's main-flag frame.
                switch(argument[6])
                {
                    case 1:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_A2DP);
                        Log.e("flag", "1");
                        break;
                    case 2:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_USB);
                        Log.e("flag", "2");
                        break;
                    case 3:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_RADIO);
                        Log.e("flag", "3");
                        break;
                    case 4:
                        sendMessageToMainMode(Main.MESSAGE_ENABLE_FLAG_AUX);
                        Log.e("flag", "4");
                        break;
                    default:
                        Log.e("flag", "false");
                        break;
                }
            }
            Log.e("aa", "connectMessage !!!!");



            result = true;
        }
        return result;
    }

    /**
     * Accepts the status header with a known argument and the 40-argument system information
     * frame; any other header with exactly 8 arguments also passes.
     */
    boolean rcvValidProcessForConnectionStatus(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == ConnectionStatus.HEADER_FROM860 && argumentLength >= 1){
                switch(argument[0]){
                    case ConnectionStatus.MODE_ENTER_DEBUGGING_MODE_ARG_FROM860:
                    case ConnectionStatus.MODE_EXIT_DEBUGGING_MODE_ARG_FROM860:
                    case ConnectionStatus.MODE_REQUEST_CONNECTION_STATUS_ARG_FROM860:
                        result = true;
                        break;
                }
            }
            else if (header == ConnectionStatus.SYSTEM_INFORMATION_HEADER_FROM860 && argumentLength == 40)
                result = true;

            else if(argumentLength == 8)
            {
                Log.e("860cmd", "length == 8");
                result = true;
            }

        }
        return result;
    }

    /**
     * Requires exactly 4 arguments, although the handler reads three.
     */
    boolean rcvValidProcessForVersion(int header, int argument[], int argumentLength){
        if(argument != null && argumentLength == 4)
            return true;
        else
            return false;
    }

    /**
     * Accepts the one-argument and nine-argument forms the handler reads.
     */
    boolean rcvValidProcessForConnectionMessage(int header, int argument[], int argumentLength){
        if(argument != null && (argumentLength == 9 || argumentLength == 1))
            return true;
        else
            return false;
    }

    /**
     * Always addresses the USB play screen and does nothing if that screen has not been created.
     */
    boolean rcvProcessForPlayingMode(int header, int argument[], int argumentLength){
        boolean result = false;

        if(argument == null){
            return result;
        }

        Play playingMode = (Play) GlobalData.getMode(GlobalData.display_mode.USB_MODE);

        if( playingMode == null )
            return result;

        // Argument 0 means playing and 1 means paused; the screen is told first, then GlobalData
        // is updated.
        if( header == PlayingMode.PLAY_PAUSE_HEADER_FROM860 && argumentLength == 1 ){
            switch(argument[0]){
                case PlayingMode.PLAY_PAUSE_ARG_PLAY_FROM860:

                    Message msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_PLAY_STATUS);
                    Bundle data = new Bundle();
                    data.putBoolean(Play.KEY_CHANGE_PLAY_STATUS, true);
                    msg.setData(data);
                    playingMode.getHandler().sendMessage(msg);
                    GlobalData.setCurrentPlayingStatus(true);
                    break;

                case PlayingMode.PLAY_PAUSE_ARG_PAUSE_FROM860:

                    msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_PLAY_STATUS);
                    data = new Bundle();
                    data.putBoolean(Play.KEY_CHANGE_PLAY_STATUS, false);
                    msg.setData(data);
                    playingMode.getHandler().sendMessage(msg);
                    GlobalData.setCurrentPlayingStatus(false);
                    break;
                default:
                    return result;
            }
            result = true;
        }
        else if( header == PlayingMode.FILENAME_HEADER_FROM860 && argumentLength == 64){
            Log.e("cmd", "FILENAME_HEADER_FROM860");

            byte[] filename = new byte[34];
            for(int i =0; i < 34; i++)
                filename[i] = 0;
            for(int i = 0; i < 32; i++ )
                filename[i] = (byte)(argument[i] & 0xff);
            String str = null;
            try {
                str = new String(filename, "UTF8");
                str.trim();
                Log.e("cmd", "filename-"+str+"-end");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            str = str.trim();
            GlobalData.setCurrentPlayingFileName(str);
            GlobalData.setReceived_filename(true);
            Log.e("cmd", "filename-"+str+"-end");
            GlobalData.setCurrentPlayingFileName(str, GlobalData.display_mode.USB_MODE);
            Message msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_FILENAME);
            Bundle data = new Bundle();
            data.putString(Play.KEY_CHANGE_FILENAME, str);
            msg.setData(data);
            playingMode.getHandler().sendMessage(msg);
            Log.e("cmd", "filename-"+str+"-end");

            GlobalData.setCurrentPlayingArtist(str, GlobalData.display_mode.USB_MODE);
            for(int i =0; i < 32; i++)
                filename[i] = (byte)(argument[i+32] & 0xff);
            filename[32] = 0;
            try {
                str = new String(filename, "UTF8");
            } catch (UnsupportedEncodingException e3) {
                e3.printStackTrace();
            }
            Message msg1 = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_ARTIST);
            Bundle data1 = new Bundle();
            data1.putString(Play.KEY_CHANGE_ARTIST, str);
            msg1.setData(data1);
            playingMode.getHandler().sendMessage(msg1);
            GlobalData.setCurrentPlayingArtist(str);
            result = true;
        }
        else if( header == PlayingMode.TIME_HEADER_FROM860 && argumentLength == 4){

            // Two 16-bit big-endian values, current and total time: 0x01 0x2C gives 300. Unlike
            // the other 16-bit fields here the bytes are not masked.
            int current_time = (argument[0] << 8) | argument[1];
            int total_time = (argument[2] << 8) | argument[3];

            Message msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_TIME_SEEKBAR);
            Bundle data = new Bundle();
            data.putInt(Play.KEY_CHANGE_TIME_SEEKBAR, current_time);
            data.putInt(Play.KEY_CHANGE_TOTAL_TIMELABEL, total_time);
            msg.setData(data);
            playingMode.getHandler().sendMessage(msg);

            msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_CURRENT_TIMELABEL);
            Bundle data1 = new Bundle();
            data1.putInt(Play.KEY_CHANGE_CURRENT_TIMELABEL, current_time);
            msg.setData(data1);
            playingMode.getHandler().sendMessage(msg);

            msg = playingMode.getHandler().obtainMessage(Play.MESSAGE_CHANGE_TOTAL_TIMELABEL);
            Bundle data2 = new Bundle();
            data2.putInt(Play.KEY_CHANGE_TOTAL_TIMELABEL, total_time);
            msg.setData(data2);
            playingMode.getHandler().sendMessage(msg);
            result = true;
        }
        else if( header == PlayingMode.LIST_NUM_HEADER_FROM860 && argumentLength == 2 ){

            // Stores the 16-bit list index for USB and opens the file list screen.
            int listnum = (((argument[0]<<8)&0xff00)|(argument[1]&0xff));
            GlobalData.setCurrentFileIndex(listnum, GlobalData.display_mode.USB_MODE);

            GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.FILELIST_MODE);

            result = true;
        }
        return result;
    }
    /**
     * Checks only header and argument count, plus the play/pause value.
     */
    boolean rcvValidProcessForPlayingMode(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if(header == PlayingMode.PLAY_PAUSE_HEADER_FROM860 && argumentLength == 1){
                switch(argument[0]){
                    case PlayingMode.PLAY_PAUSE_ARG_PAUSE_FROM860:
                    case PlayingMode.PLAY_PAUSE_ARG_PLAY_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == PlayingMode.FILENAME_HEADER_FROM860 && argumentLength == 64){
                result = true;
            }
            else if(header == PlayingMode.TIME_HEADER_FROM860 && argumentLength == 4){
                result = true;
            }
            else if(header == PlayingMode.LIST_NUM_HEADER_FROM860 && argumentLength == 2){
                result = true;
            }
        }
        return result;
    }

    /**
     * Handles file-list frames: queues name and list entries for the file-list worker, reacts to
     * selections, and refreshes the cached totals when the media changes.
     */
    boolean rcvProcessForFileList(int header, int argument[], int argumentLength){

        boolean result;
        if(argument == null)
            return false;

        // Folder-tree entry with 36 or 65 arguments: the type byte is dropped and the rest queued.
        // rcvValidProcessForFileList runs first on the same array and may already have rewritten
        // the type byte.
        if(header == SDUSBCDMode.FILENAME_HEADER_FROM860 && ((argumentLength == SDUSBCDMode.FILENAME_HEADER_FROM860_ARG_SIZE) || (argumentLength == SDUSBCDMode.FILENAME_HEADER_FROM860_ARG_SIZE2))
                && argument[0] >= SDUSBCDMode.FILELIST_SD_TYPE_FROM860 && argument[0] <= SDUSBCDMode.FILELIST_CD_TYPE_FROM860){
            FileList.CurrentDisplayMode currentDisplayedMode;
            switch(argument[0]){
                case SDUSBCDMode.FILELIST_SD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.SD_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_USB_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.USB_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_CD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.CD_DISPLAY_MODE;
                default:
                    return false;
            }

            int[] data = new int[argumentLength - 1];
            System.arraycopy(argument, 1, data, 0, argumentLength - 1);
            SimplePacketData packet = new SimplePacketData(data, argumentLength - 1, currentDisplayedMode, FileList.ListNaviMode.FULL_NAVI_MODE);
            synchronized(recvFilelists){
                recvFilelists.add(packet);
            }
            result = true;

        }
        else if(header == SDUSBCDMode.FILE_SELECTION_FROM860 && argumentLength == 2){
            // Acts only while the file list is current: tells it entry 0 was selected, then asks
            // the unit to go to play mode.
            GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();
            if(cur_mode != GlobalData.display_mode.FILELIST_MODE)
                return false;

            FileList filelist = (FileList)GlobalData.getMode(cur_mode);
            Message msg = filelist.getHandler().obtainMessage(A2DPFileList.MESSAGE_FILE_SELECTION);
            Bundle data = new Bundle();
            data.putInt(A2DPFileList.KEY_FILE_SELECTION, 0);
            msg.setData(data);
            filelist.getHandler().sendMessage(msg);

            int arg[] = new int[1];
            arg[0] = SDUSBCDMode.PAGE_UPDOWN_ARG_GOTO_PLAY_MODE_TO860;
            sendMessage(CMD.SD_USB_CD_MODE, SDUSBCDMode.PAGE_UPDOWN_HEADER_TO860, arg, 1);
            result = true;
        }
        else if(header == SDUSBCDMode.INDEX_NUMBER_SELECTED_FROM860 && argumentLength == 2){
            FileList filelist = (FileList)GlobalData.getMode(GlobalData.display_mode.FILELIST_MODE);
            if(filelist == null)
                return false;
            // 16-bit index, 1-based, where 0 means the parent folder. A non-zero index that is not
            // a folder chooses a file and returns to play mode; otherwise pending entries are
            // discarded and the screen enters the parent or the sub-folder.
            int selectedIndex = ((argument[0] << 8) & 0xff00) | (argument[1] & 0xff);
            boolean selectedDir = false;
            if(selectedIndex > 0)
                selectedDir = filelist.isSelectedDir(selectedIndex - 1);
            if(selectedIndex != 0 && !selectedDir){
                filelist.ChangeModeForFileSelection(0);
                int arg[] = new int[1];
                arg[0] = SDUSBCDMode.PAGE_UPDOWN_ARG_GOTO_PLAY_MODE_TO860;
                sendMessage(CMD.SD_USB_CD_MODE, SDUSBCDMode.PAGE_UPDOWN_HEADER_TO860, arg, 1);
            }
            else{
                synchronized(recvFilelists){
                    int numrecvFilelists = recvFilelists.size();
                    // Removes from the head once for each entry counted at the start.
                    for(int i = 0;i < numrecvFilelists;i++){
                        try{
                            SimplePacketData p = recvFilelists.get(0);
                            if(p != null)
                                recvFilelists.remove(0);
                        }
                        catch(Exception e){
                            break;
                        }
                    }
                }
                if(selectedIndex == 0){
                    Message msg = filelist.getHandler().obtainMessage(A2DPFileList.MESSAGE_ENTER_PARENT_DIR);
                    filelist.getHandler().sendMessage(msg);
                }
                else{
                    Message msg = filelist.getHandler().obtainMessage(A2DPFileList.MESSAGE_ENTER_SUB_DIR);
                    Bundle data = new Bundle();
                    data.putInt(A2DPFileList.KEY_ENTER_SUB_DIR, selectedIndex);
                    msg.setData(data);
                    filelist.getHandler().sendMessage(msg);
                }
            }
            result = true;

        }
        else if(header == SDUSBCDMode.FILELIST_HEADER_FROM860 && ((argumentLength == SDUSBCDMode.FILELIST_HEADER_FROM860_ARG_SIZE) || (argumentLength == SDUSBCDMode.FILELIST_HEADER_FROM860_ARG_SIZE2))
                && argument[0] >= SDUSBCDMode.FILELIST_SD_TYPE_FROM860 && argument[0] <= SDUSBCDMode.FILELIST_CD_TYPE_FROM860){
            FileList.CurrentDisplayMode currentDisplayedMode;
            switch(argument[0]){
                case SDUSBCDMode.FILELIST_SD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.SD_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_USB_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.USB_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_CD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.CD_DISPLAY_MODE;
                default:
                    return false;
            }

            // Flat-list entry with 35 or 65 arguments: queued like the folder-tree entries but as
            // FILE_NAVI_MODE, after which the file list screen checks for a bad list.
            int[] data = new int[argumentLength - 1];
            System.arraycopy(argument, 1, data, 0, argumentLength - 1);
            SimplePacketData packet = new SimplePacketData(data, argumentLength - 1, currentDisplayedMode, FileList.ListNaviMode.FILE_NAVI_MODE);
            synchronized(recvFilelists){
                recvFilelists.add(packet);
            }
            FileList filelist = (FileList)GlobalData.getMode(GlobalData.display_mode.FILELIST_MODE);
            if(filelist != null)
                filelist.checkBadList();
            result = true;

        }
        else if(header == SDUSBCDMode.MEDIATYPE_HEADER_FROM860 && argumentLength == 5){
            FileList.CurrentDisplayMode currentDisplayedMode;
            switch(argument[0]){
                case SDUSBCDMode.FILELIST_SD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.SD_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_USB_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.USB_DISPLAY_MODE;
                    break;
                case SDUSBCDMode.FILELIST_CD_TYPE_FROM860:
                    currentDisplayedMode = FileList.CurrentDisplayMode.CD_DISPLAY_MODE;
                default:
                    return false;
            }
            // Total and media signature are big-endian 16-bit values: 0x00 0x64 gives a total of
            // 100. Pending entries for this media, and null ones, are purged; both caches are
            // emptied when total or signature changed, and then updated.
            int totalFileNum = ((argument[1] << 8) & 0xff00) | (argument[2] & 0xff);
            int mediaSignature = ((argument[3] << 8) & 0xff00) | (argument[4] & 0xff);
            synchronized(recvFilelists){
                int numrecvFilelists = recvFilelists.size();
                int i = 0;
                while(i < numrecvFilelists){
                    try{
                        SimplePacketData p = recvFilelists.get(i);
                        if(p == null || p.mode == currentDisplayedMode){
                            recvFilelists.remove(i);
                            continue;
                        }
                        i++;
                    }
                    catch(Exception e){
                        break;
                    }
                }
            }
            FileListInfo info = GlobalData.getFileListInfo(currentDisplayedMode, FileList.ListNaviMode.FILE_NAVI_MODE);
            if(info != null){
                synchronized(info){
                    ArrayList<String> list = (ArrayList<String>)info.list;
                    if((info.total != totalFileNum) || (info.signature != mediaSignature)){
                        if(list != null )
                            list.removeAll(list);
                    }
                    info.total = totalFileNum;
                    info.signature = mediaSignature;
                }
            }
            info = GlobalData.getFileListInfo(currentDisplayedMode, FileList.ListNaviMode.FULL_NAVI_MODE);
            if(info != null){
                synchronized(info){
                    HashMap<String, Object> list = (HashMap<String, Object>)info.list;
                    if((info.total != totalFileNum) || (info.signature != mediaSignature)){
                        if(list != null )
                            list.clear();
                    }
                    info.total = totalFileNum;
                    info.signature = mediaSignature;
                }
            }

            result = true;
        }
        else if(header == SDUSBCDMode.FOLDER_TOTAL_LIST_NUMBER_HEADER_FROM860 && argumentLength == 2){
            GlobalData.display_mode cur_mode = GlobalData.getCurrentDisplayMode();

            if(cur_mode != GlobalData.display_mode.FILELIST_MODE)
                result = false;
            else{
                // Count minus one, never below 0, stored as a decimal string under PWDTOTAL_KEY in
                // the directory of the previous display mode: 0x00 0x0A stores "9". Only acts
                // while the file list is current.
                int num = ((argument[0] << 8) & 0xff00) | (argument[1] & 0xff);
                num--;
                if(num < 0)
                    num = 0;
                GlobalData.getCurrentDir(GlobalData.getPrevDisplayMode()).put(A2DPFileList.PWDTOTAL_KEY, String.format("%d", num));
                FileList filelist = (FileList)GlobalData.getMode(cur_mode);
                if(filelist != null){
                    Message msg = filelist.getHandler().obtainMessage(A2DPFileList.MESSAGE_REFRESH_LIST);
                    filelist.getHandler().sendMessage(msg);
                }
                result = true;
            }
        }
        else
            result = false;

        return result;
    }
    /**
     * For folder-tree entries with a type outside 1 to 3, rewrites argument[0] to SD or USB from
     * the previous display mode. The same array then reaches rcvProcessForFileList, so the entry
     * is queued under that media: type 0 with SD previous becomes 1.
     */
    boolean rcvValidProcessForFileList(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if((header == SDUSBCDMode.FILENAME_HEADER_FROM860) && ((argumentLength == SDUSBCDMode.FILENAME_HEADER_FROM860_ARG_SIZE) || (argumentLength == SDUSBCDMode.FILENAME_HEADER_FROM860_ARG_SIZE2)) ){
                if(argument[0] >= SDUSBCDMode.FILELIST_SD_TYPE_FROM860 && argument[0] <= SDUSBCDMode.FILELIST_CD_TYPE_FROM860)
                    result = true;
                else if(GlobalData.getPrevDisplayMode() == GlobalData.display_mode.SD_MODE){
                    argument[0] = SDUSBCDMode.FILELIST_SD_TYPE_FROM860;
                    result = true;
                }
                else if(GlobalData.getPrevDisplayMode() == GlobalData.display_mode.USB_MODE){
                    argument[0] = SDUSBCDMode.FILELIST_USB_TYPE_FROM860;
                    result = true;
                }
            }
            else if(header == SDUSBCDMode.FILE_SELECTION_FROM860 && argumentLength == 2)
                result = true;
            else if(header == SDUSBCDMode.INDEX_NUMBER_SELECTED_FROM860 && argumentLength == 2)
                result = true;
            else if(header == SDUSBCDMode.FILELIST_HEADER_FROM860 && ((argumentLength == SDUSBCDMode.FILELIST_HEADER_FROM860_ARG_SIZE) || (argumentLength == SDUSBCDMode.FILELIST_HEADER_FROM860_ARG_SIZE2))
                    && argument[0] >= SDUSBCDMode.FILELIST_SD_TYPE_FROM860 && argument[0] <= SDUSBCDMode.FILELIST_CD_TYPE_FROM860)
                result = true;
            else if(header == SDUSBCDMode.MEDIATYPE_HEADER_FROM860 && argumentLength == 5){
                switch(argument[0]){
                    case SDUSBCDMode.FILELIST_SD_TYPE_FROM860:
                    case SDUSBCDMode.FILELIST_USB_TYPE_FROM860:
                    case SDUSBCDMode.FILELIST_CD_TYPE_FROM860:
                        result = true;
                        break;
                }
            }
            else if(header == SDUSBCDMode.FOLDER_TOTAL_LIST_NUMBER_HEADER_FROM860 && argumentLength == 2)
                result = true;
        }
        return result;
    }

    /**
     * Five arguments: red, green, blue, brightness and color mode. The color is packed as opaque
     * ARGB, so 0x12 0x34 0x56 gives 0xFF123456. The mode-change header first switches to the color
     * screen if it is not current.
     */
    boolean rcvProcessForColor(int header, int argument[], int argumentLength){
        boolean result = false;

        if(argument != null){
            if(header == ColorMode.COLOR_HEADER_FROM860 && argumentLength == 5){
                Log.e(TAG, "arg0:"+argument[0]+" arg1:"+argument[1]+" arg2:"+argument[2]+" arg3:"+argument[3]+" arg4:"+argument[4]);

                int color = 0xFF000000 | (argument[0] << 16) | (argument[1] << 8) | (argument[2]);

                GlobalData.setColorBright(argument[3]);
                GlobalData.setColorMode(argument[4]);
                sendMessageToColor(Color.MESSAGE_COLOR_CHANGE, Color.COLOR_VALUE,color);
                GlobalData.getCurMode().showProgressBar(false);
                result = true;
            }
            else if(header == ColorMode.COLOR_MODE_CHANGE_HEADER_FROM860 && argumentLength == 5){
                Log.e(TAG, "arg0:"+argument[0]+" arg1:"+argument[1]+" arg2:"+argument[2]+" arg3:"+argument[3]+" arg4:"+argument[4]);

                if(GlobalData.getCurrentDisplayMode() != GlobalData.display_mode.COLOR_MODE)
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.COLOR_MODE);
                int color = 0xFF000000 | (argument[0] << 16) | (argument[1] << 8) | (argument[2]);
                GlobalData.setColorBright(argument[3]);
                GlobalData.setColorMode(argument[4]);
                sendMessageToColor(Color.MESSAGE_COLOR_CHANGE, Color.COLOR_VALUE,color);
                GlobalData.getCurMode().showProgressBar(false);
                result = true;
            }
        }

        return result;
    }

    /**
     * Posts msg_num with one int value to the color screen if it has been created.
     */
    void sendMessageToColor(int msg_num, String key, int value){
        Mode colorMode = GlobalData.getMode(GlobalData.display_mode.COLOR_MODE);
        if(colorMode != null){
            Message msg = colorMode.getHandler().obtainMessage(msg_num);
            Bundle data = new Bundle();
            data.putInt(key, value);
            msg.setData(data);
            colorMode.getHandler().sendMessage(msg);
        }
    }

    /**
     * Twelve arguments: hour, minute, day bits, source, volume, on flag, red, green, blue, light
     * flag, brightness and color mode. An hour outside 0 to 23 or a minute outside 0 to 59 becomes
     * 0, and volume is clamped to 0..getMaxVolume(), so 40 with a maximum of 30 stores 30.
     */
    boolean rcvProcessForAlarmSetting(int header, int argument[], int argumentLength){
        boolean result = false;
        if(argument != null){
            if((header == AlarmSettingMode.ALARM_TIME_HEADER_FROM860 || header == AlarmSettingMode.ALARM_TIME_MODE_CHANGE_HEADER_FROM860) && argumentLength == 12){
                if(argument[0] >= 0 && argument[0] < 24)
                    GlobalData.setAlarmHour(argument[0]);
                else
                    GlobalData.setAlarmHour(0);

                if(argument[1] >= 0 && argument[1] < 60)
                    GlobalData.setAlarmMinute(argument[1]);
                else
                    GlobalData.setAlarmMinute(0);

                // Day bits are stored unchanged, laid out as in AlarmSettingMode.
                GlobalData.setAlarmDay(argument[2]);

                GlobalData.setAlarmSrc(argument[3]);

                if(argument[4] >= 0 && argument[4] <= GlobalData.getMaxVolume())
                    GlobalData.setAlarmVolume(argument[4]);
                else if(argument[4] < 0)
                    GlobalData.setAlarmVolume(0);
                else if(argument[4] > GlobalData.getMaxVolume())
                    GlobalData.setAlarmVolume(GlobalData.getMaxVolume());

                if( argument[5] == 1) //alarm on
                    GlobalData.setSettingAlarmOn(true);
                else
                    GlobalData.setSettingAlarmOn(false);

                GlobalData.setAlarmColorRed(argument[6]);
                GlobalData.setAlarmColorGreen(argument[7]);
                GlobalData.setAlarmColorBlue(argument[8]);

                if( argument[9] == 1) //Color Light
                    GlobalData.setAlarmLightOn(true);
                else
                    GlobalData.setAlarmLightOn(false);

                GlobalData.setAlarmColorBright(argument[10]);

                GlobalData.setAlarmColorMode(argument[11]);

                // Header 1 opens the alarm setting screen through the main-menu path; header 2
                // asks the current screen to change to time setting.
                if(header == AlarmSettingMode.ALARM_TIME_HEADER_FROM860)
                    GlobalData.getCurMode().ChangeModeForMainMenu(GlobalData.display_mode.ALARM_TIME_SETTING_MODE);
                else if(header == AlarmSettingMode.ALARM_TIME_MODE_CHANGE_HEADER_FROM860)
                    GlobalData.getCurMode().ChangeMode(GlobalData.display_mode.TIME_SETTING_MODE);


                result = true;
            }
        }
        return result;
    }
    /**
     * Accepts either alarm header with exactly 12 arguments, the only form the handler reads.
     */
    boolean rcvValidProcessForAlarmSetting(int header, int argument[], int argumentLength){
        if(argument != null && (header == AlarmSettingMode.ALARM_TIME_HEADER_FROM860 || header == AlarmSettingMode.ALARM_TIME_MODE_CHANGE_HEADER_FROM860) && argumentLength == 12)
            return true;
        else
            return false;
    }

    /**
     * Accepts either color header with exactly 5 arguments, matching the handler.
     */
    boolean rcvValidProcessForColor(int header, int argument[], int argumentLength){
        Log.e(TAG, "rcvValidProcessForColor");
        if(argument != null && (header == ColorMode.COLOR_HEADER_FROM860 || header == ColorMode.COLOR_MODE_CHANGE_HEADER_FROM860) && argumentLength == 5)
            return true;
        else
            return false;
    }

}
