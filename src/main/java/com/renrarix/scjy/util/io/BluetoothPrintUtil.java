/*
 * Prints a visitor registration slip through a Bluetooth service. When the service is connected,
 * it writes a centered size-2 title, then a left-aligned size-0 body of the list entries, a dashed
 * rule and a signature area followed by blank lines. Each block is encoded as GB2312, or in the
 * platform default charset if that encoding is unavailable. Otherwise it only shows a short error
 * toast.
 */
package com.renrarix.scjy.util.io;

import android.content.Context;
import android.widget.Toast;

import com.renrarix.scjy.R;
import com.renrarix.scjy.service.BluetoothService;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 蓝牙打印工具
 */
public class BluetoothPrintUtil {

    public static void sendBlueMessage(Context context,
                                       List<String> message, BluetoothService mService) {

        // 3: connected
        if (mService.getState() != 3) {
            Toast.makeText(context, R.string.bluetooth_print_err, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Alignment and size are set before the write so they apply to the title bytes.
            mService.printCenter();
            mService.printSize(2);
            String title = "访客登记单\n \n";

            if (title.length() > 0) {
                byte[] send;
                try {
                    send = title.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) {
                    send = title.getBytes();
                }
                mService.write(send);
            }

            // Reset before the body so the entries don't print at title size.
            mService.printLeft();
            mService.printSize(0);

            String result = "";
            for (String messages : message) {
                result = result + messages + "\n \n";
            }
            result = result + "--------------------------------\n \n签字：\n \n \n \n \n \n";

            if (result.length() > 0) {
                byte[] send;
                try {
                    send = result.getBytes("GB2312");
                } catch (UnsupportedEncodingException e) {
                    send = result.getBytes();
                }
                mService.write(send);
            }
        }
    }
}
