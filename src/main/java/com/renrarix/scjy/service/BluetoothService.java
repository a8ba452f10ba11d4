/*
 * Keeps one Bluetooth SPP link to a receipt printer and writes ESC/POS bytes over it. connect()
 * starts a ConnectThread that opens an RFCOMM socket. On success, connected() hands the socket to
 * a ConnectedThread, which reads until the stream ends and carries the outgoing writes. The thread
 * fields and mState are read and written under the instance lock. connectionFailed and
 * connectionLost act only when the calling thread is still the current one, so a thread from a
 * replaced connection cannot reset the state.
 */
package com.renrarix.scjy.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印服务：经 SPP 串口连接小票打印机并发送 ESC/POS 数据<br>
 * 连接状态变化以 MESSAGE_STATE_CHANGE（arg1 为新状态）通知 Handler，
 * 连接失败或断开以 MESSAGE_CONNECTION_FAILED / MESSAGE_CONNECTION_LOST 通知。
 */
public class BluetoothService
{
	/** 串口服务（SPP）的 UUID */
	private static final UUID	SPP_UUID					= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** 未连接 */
	public static final int		STATE_NONE					= 0;
	/** 等待连接 */
	public static final int		STATE_LISTEN				= 1;
	/** 正在连接 */
	public static final int		STATE_CONNECTING			= 2;
	/** 已连接 */
	public static final int		STATE_CONNECTED				= 3;

	/**
	 * Handler message codes. Only MESSAGE_STATE_CHANGE carries data, with the new state in arg1;
	 * the failure and loss messages are sent with no arguments.
	 */
	public static final int		MESSAGE_STATE_CHANGE		= 1001;
	public static final int		MESSAGE_CONNECTION_FAILED	= 1002;
	public static final int		MESSAGE_CONNECTION_LOST		= 1003;

	private final BluetoothAdapter	mAdapter;
	private final Handler			mHandler;
	/**
	 * Non-null only while a connection attempt is pending, and cleared once it succeeds or fails.
	 */
	private ConnectThread			mConnectThread;
	private ConnectedThread			mConnectedThread;
	private int						mState;

	public BluetoothService(Context context, Handler handler)
	{
		// getDefaultAdapter returns null on a device without Bluetooth, which is why ConnectThread
		// checks mAdapter before using it.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	/**
	 * Every state change posts a message with arg1 set to the new state and arg2 set to -1. With
	 * no Handler, only the field changes.
	 */
	private synchronized void setState(int state)
	{
		mState = state;
		if (mHandler != null)
		{
			mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}

	public synchronized int getState()
	{
		return mState;
	}

	/**
	 * 连接打印机
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		// Closing the pending attempt's socket makes its connect() throw. The failure path that
		// follows finds it is no longer mConnectThread and returns without touching the state.
		if (mState == STATE_CONNECTING && mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			// The old reader thread ends once its socket closes. Its connectionLost call is
			// ignored because mConnectedThread no longer points to it.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectThread = new ConnectThread(device);
		// The thread starts before CONNECTING is set. Its connected() or connectionFailed() needs
		// this lock, so it cannot run until connect returns, and the order is always CONNECTING
		// first, then CONNECTED or NONE.
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket)
	{
		// The attempt is finished, so a later stop() or connect() has no ConnectThread to cancel.
		mConnectThread = null;
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	/**
	 * 断开连接
	 */
	public synchronized void stop()
	{
		// Both threads are cancelled and their fields set to null, so their later failure or loss
		// callbacks are ignored. NONE is posted even when the service was already idle.
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState(STATE_NONE);
	}

	/**
	 * 发送数据（未连接时不发送）
	 */
	public void write(byte[] out)
	{
		ConnectedThread r;
		// The thread is picked up under the lock, but the socket write runs outside it, so a
		// blocking write does not stall connect() or stop(). Data written while not connected is
		// dropped without notice.
		synchronized (this)
		{
			if (mState != STATE_CONNECTED)
			{
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	/** 居中对齐：ESC a 1 */
	public void printCenter()
	{
		write(new byte[] { 0x1B, 0x61, 0x01 });
	}

	/** 左对齐：ESC a 0 */
	public void printLeft()
	{
		write(new byte[] { 0x1B, 0x61, 0x00 });
	}

	/**
	 * 字号：GS ! n，size 为放大倍数减一（0 正常，1 两倍，2 三倍…，最大 7），宽高同时放大
	 */
	public void printSize(int size)
	{
		// The size is clamped to 0..7 and placed in both nibbles, width high and height low. For
		// example, size 2 gives (2<<4)|2 = 0x22; -1 gives 0x00; 9 gives 0x77.
		int n = Math.max(0, Math.min(size, 7));
		write(new byte[] { 0x1D, 0x21, (byte) ((n << 4) | n) });
	}

	private void connectionFailed()
	{
		synchronized (this)
		{
			// Only the attempt still recorded as current may reset the state. This is the check
			// that silences an attempt cancelled by connect() or stop().
			if (mConnectThread != Thread.currentThread())
			{
				return;
			}
			mConnectThread = null;
		}
		setState(STATE_NONE);
		if (mHandler != null)
		{
			mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
		}
	}

	/**
	 * Both run() and write() can report a loss for the same link. The first report nulls
	 * mConnectedThread, so the second returns early and only one LOST message is sent per link.
	 */
	private void connectionLost(ConnectedThread thread)
	{
		synchronized (this)
		{
			if (mConnectedThread != thread)
			{
				return;
			}
			mConnectedThread = null;
		}
		setState(STATE_NONE);
		if (mHandler != null)
		{
			mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
		}
	}

	private class ConnectThread extends Thread
	{
		private final BluetoothDevice	mDevice;
		private BluetoothSocket			mSocket;

		public ConnectThread(BluetoothDevice device)
		{
			mDevice = device;
		}

		@Override
		public void run()
		{
			if (mAdapter != null)
			{
				// Any device discovery in progress is stopped first, because discovery slows down
				// an RFCOMM connect.
				mAdapter.cancelDiscovery();
			}
			try
			{
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				// Blocks until the link is up or an IOException is thrown; cancel() from another
				// thread closes the socket and ends the wait.
				mSocket.connect();
			}
			catch (IOException e)
			{
				cancel();
				connectionFailed();
				return;
			}
			catch (SecurityException e)
			{
				cancel();
				connectionFailed();
				return;
			}
			// Runs outside the try block, and takes the service lock inside connected().
			connected(mSocket);
		}

		public void cancel()
		{
			try
			{
				// mSocket is still null if socket creation itself threw.
				if (mSocket != null)
				{
					mSocket.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket	mSocket;
		private InputStream				mInStream;
		private OutputStream			mOutStream;

		/**
		 * If either stream cannot be obtained, the field stays null. run() then catches the
		 * NullPointerException and reports the link as lost.
		 */
		public ConnectedThread(BluetoothSocket socket)
		{
			mSocket = socket;
			try
			{
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void run()
		{
			// 打印机只回状态字节，读到流结束即为断开
			byte[] buffer = new byte[256];
			try
			{
				// Each read blocks. The bytes are discarded, and the loop ends only when read
				// returns -1 or throws, for example after cancel() closes the socket.
				while (mInStream.read(buffer) >= 0)
				{
				}
			}
			catch (IOException e)
			{
				// 断开
			}
			catch (NullPointerException e)
			{
				// 未取得输入流
			}
			// Reached after a cancel as well; connectionLost ignores it when this thread was
			// already replaced or stopped.
			connectionLost(this);
		}

		public void write(byte[] buffer)
		{
			try
			{
				mOutStream.write(buffer);
				mOutStream.flush();
			}
			catch (IOException e)
			{
				// The loss is reported on the caller's thread, which clears mConnectedThread, so
				// later write() calls are dropped.
				connectionLost(this);
			}
		}

		public void cancel()
		{
			// Closing the socket also unblocks the read in run().
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
