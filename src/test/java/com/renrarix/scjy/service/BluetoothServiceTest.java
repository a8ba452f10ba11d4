/*
 * Drives BluetoothService over Robolectric's Bluetooth shadows: one test prints a visitor slip
 * through BluetoothPrintUtil and checks the raw bytes sent; the other refuses the connection and
 * checks the error toast. Both tests share one socket, so closing it beforehand makes connect
 * fail.
 */
package com.renrarix.scjy.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrarix.scjy.R;
import com.renrarix.scjy.util.io.BluetoothPrintUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A fixed address gives a remote device without any discovery.
	 */
	private final BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

	private BluetoothSocket socket() throws IOException {
		// Robolectric hands every device the same socket
		return printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/**
	 * Polls up to 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each time
	 * so that state-change messages are handled. The final assert fails with both values if the
	 * state never arrives.
	 */
	private static void waitForState(BluetoothService service, int state) throws InterruptedException {
		for (int i = 0; i < 500 && service.getState() != state; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(state, service.getState());
	}

	@Test
	public void aVisitorSlipIsPrintedOverTheSppConnection() throws Exception {
		BluetoothService service = new BluetoothService(context, new Handler(Looper.getMainLooper()));
		service.connect(printer);
		waitForState(service, BluetoothService.STATE_CONNECTED);

		BluetoothPrintUtil.sendBlueMessage(context, Arrays.asList("姓名：张三", "事由：送文件"), service);

		// The sink yields every byte written to the shared socket; available() is taken as the
		// total written so far.
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		byte[] out = new byte[sink.available()];
		sink.read(out);
		// The slip text is decoded as GB2312, so the Chinese lines are checked in that charset.
		String text = new String(out, "GB2312");
		// centred, three times the size, then the title
		assertArrayEquals(new byte[] { 0x1B, 0x61, 0x01, 0x1D, 0x21, 0x22 }, Arrays.copyOf(out, 6));
		assertTrue(text.contains("访客登记单"));
		assertTrue(text.indexOf("姓名：张三") < text.indexOf("事由：送文件"));
		assertTrue(text.contains("签字："));
		service.stop();
	}

	@Test
	public void aRefusedConnectionLeavesNothingToPrint() throws Exception {
		// With the shared socket already closed, the ConnectThread's connect throws, and
		// connectionFailed resets the service to STATE_NONE.
		socket().close(); // the printer is off: the socket cannot connect
		BluetoothService service = new BluetoothService(context, new Handler(Looper.getMainLooper()));
		service.connect(printer);
		// Waiting for NONE, which is also the starting state, still tests the failure. connect()
		// sets CONNECTING before it returns, and the failure path must wait for the lock until
		// then.
		waitForState(service, BluetoothService.STATE_NONE);

		BluetoothPrintUtil.sendBlueMessage(context, Arrays.asList("姓名：张三"), service);
		// Nothing is written while not connected; the utility shows the bluetooth_print_err string
		// as a toast instead.
		assertEquals(context.getString(R.string.bluetooth_print_err), ShadowToast.getTextOfLatestToast());

	}
}
