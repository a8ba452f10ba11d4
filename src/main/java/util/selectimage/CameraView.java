/*
 * Shows a back-camera preview on a surface, opening the camera when the surface is created and
 * releasing it when the surface is destroyed. The stopPreview flag is shared state: takePhoto sets
 * it once the picture arrives, which blocks further shots and touch focusing until startPreview
 * clears it. surfaceCreated also checks it, so a recreated surface does not resume preview after a
 * photo. Callers receive photo bytes and tap positions through the listener.
 */
package util.selectimage;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * 拍照预览控件：打开后置摄像头预览，点击对焦，拍照后停止预览
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
	private Camera camera;

	private boolean stopPreview = false;

	private CameraViewListener cameraViewListener;

	public interface CameraViewListener
	{
		void onTakePhoto(byte[] photo);

		void onFocus(float x, float y);
	}

	public void setCameraViewListener(CameraViewListener cameraViewListener)
	{
		this.cameraViewListener = cameraViewListener;
	}

	public CameraView(Context context)
	{
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			camera = Camera.open();
			if (camera == null)
				return;
			// Display orientation and saved-picture rotation are both fixed at 90 degrees, which
			// suits a portrait view.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			parameters.setRotation(90);
			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder);
			if (!stopPreview)
				camera.startPreview();
		} catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
			// Any failure during setup releases the camera, so camera is left null and later calls
			// return early.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		releaseCamera();
	}

	private void releaseCamera()
	{
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 拍照，照片数据由{@link CameraViewListener#onTakePhoto(byte[])}返回，之后预览停止
	 */
	public void takePhoto()
	{
		if (camera == null || stopPreview)
			return;
		camera.takePicture(null, null, new Camera.PictureCallback()
		{
			@Override
			public void onPictureTaken(byte[] data, Camera camera)
			{
				// Android stops the preview itself after takePicture, and this flag records that,
				// so startPreview must be called before the next shot.
				stopPreview = true;
				if (cameraViewListener != null)
					cameraViewListener.onTakePhoto(data);
			}
		});
	}

	public boolean isStopPreview()
	{
		return stopPreview;
	}

	public void startPreview()
	{
		stopPreview = false;
		if (camera != null)
			camera.startPreview();
	}

	/**
	 * 切换闪光灯（常亮/关闭）
	 */
	public void changeLight()
	{
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH))
			return;
		// Toggles only between torch and off, so any other current mode, such as auto, switches to
		// torch.
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
				? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP && camera != null && !stopPreview)
		{
			try
			{
				camera.autoFocus(null);
			} catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			if (cameraViewListener != null)
				cameraViewListener.onFocus(event.getX(), event.getY());
		}
		// Every touch event is consumed so that ACTION_UP arrives here, and focusing runs only on
		// release.
		return true;
	}
}
