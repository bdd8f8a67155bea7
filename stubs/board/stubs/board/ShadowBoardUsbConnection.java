/*
 * Stand-in for the USB cable to the piano's circuit board: replaces Robolectric's
 * ShadowUsbDeviceConnection, whose bulkTransfer writes every buffer out whatever the endpoint.
 * Here a bulk OUT hands the frame to the attached PianoBoard and a bulk IN returns its reply.
 * Tests enable it with @Config(shadows = ShadowBoardUsbConnection.class).
 */
package stubs.board;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowBoardUsbConnection extends ShadowUsbDeviceConnection {
	private byte[] reply;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			reply = PianoBoard.usbBoard.answer(Arrays.copyOf(buffer, length));
			return length;
		}
		if (reply == null) return -1;
		int n = Math.min(length, reply.length);
		System.arraycopy(reply, 0, buffer, 0, n);
		reply = null;
		return n;
	}
}
