/*
 * Stand-in for the USB cable to the piano's circuit board: replaces Robolectric's
 * ShadowUsbDeviceConnection, whose bulkTransfer writes every buffer out whatever the endpoint.
 * Here a bulk OUT hands the frame to the attached PianoBoard and a bulk IN returns its reply. As
 * on a device, the board's interface belongs to one open connection at a time: another
 * connection can neither claim it nor transfer until that one is closed.
 * Tests enable it with @Config(shadows = ShadowBoardUsbConnection.class).
 */
package stubs.board;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowBoardUsbConnection extends ShadowUsbDeviceConnection {
	private byte[] reply;

	@Implementation
	@Override
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		if (PianoBoard.usbBoard.usbClaim != null && PianoBoard.usbBoard.usbClaim != this) return false;
		PianoBoard.usbBoard.usbClaim = this;
		return true;
	}

	@Implementation
	protected void close() {
		if (PianoBoard.usbBoard.usbClaim == this) PianoBoard.usbBoard.usbClaim = null;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (PianoBoard.usbBoard.usbClaim != this) return -1;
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
