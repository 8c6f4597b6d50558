/*
 * Runs an application firmware update over Bluetooth LE, driven by notifications on the DFU
 * control point. Subscribing to the observable from startUpgrade enables notifications and sends
 * the start request and image size. Each successful response then triggers the next step: the init
 * packet; the receipt interval, receive request and paced image upload; validation; and finally
 * activate-and-reset. Progress flows out through onDfuProgress, while onDfuFailed and
 * onDfuCompleted end the chain. onCompletedFirmwareUpgrade closes the firmware stream, reports the
 * outcome and replaces all three subjects for the next run.
 */
package com.tellaza.defa.api.bluetooth.controller;

import android.content.Context;
import android.content.res.AssetManager;

import com.crashlytics.android.Crashlytics;
import com.tellaza.defa.api.bluetooth.BluetoothService;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothDevice;
import com.tellaza.defa.api.bluetooth.core.RxBluetoothReceiver;
import com.tellaza.defa.api.bluetooth.firmware.ZippedApplicationInputStream;
import com.tellaza.defa.api.bluetooth.util.BluetoothException;
import com.tellaza.defa.api.bluetooth.util.DBCharacteristic;
import com.tellaza.defa.api.bluetooth.util.DfuData;
import com.tellaza.defa.bugshaker.Journal;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DeviceFirmwareUpgradeController implements BluetoothService.ServiceLifecycleCallback {

  public Context context;
  public RxBluetoothReceiver receiver;
  /**
   * Holds every subscription the upgrade starts; onDestroy disposes them, and any chain added
   * after that is disposed at once.
   */
  public final CompositeDisposable disposable = new CompositeDisposable();
  /**
   * Last percentage seen; startUpgrade resets it to 0 so a repeated percentage is not emitted
   * twice.
   */
  public int lastProgress;

  /**
   * The observable from startUpgrade is built on the instance current at that call, so it still
   * ends when that instance gets FINISH or an error, even after the field is replaced.
   */
  public PublishSubject<DfuData> onDfuProgress = PublishSubject.create();
  /**
   * Any emission here is turned into an error that stops the main notification chain.
   */
  public PublishSubject<Throwable> onDfuFailed = PublishSubject.create();
  /**
   * Any emission here completes the main chain and stops the nested write and upload chains, which
   * all take until it.
   */
  public PublishSubject<Boolean> onDfuCompleted = PublishSubject.create();

  public DeviceFirmwareUpgradeController(Context context, RxBluetoothReceiver receiver) {
    this.context = context;
    this.receiver = receiver;
  }

  @Override
  public void onDestroy() {
    disposable.dispose();
  }

  public enum DFUOperation {
    START_DFU_REQUEST((byte) 0x01),
    INITIALIZE_DFU_PARAMETERS_REQUEST((byte) 0x02),
    RECEIVE_FIRMWARE_IMAGE_REQUEST((byte) 0x03),
    VALIDATE_FIRMWARE_REQUEST((byte) 0x04),
    ACTIVATE_AND_RESET_REQUEST((byte) 0x05),
    RESET_SYSTEM((byte) 0x06),
    PACKET_RECEIVED_NOTIFICATION_REQUEST((byte) 0x08),
    RESPONSE_CODE((byte) 0x10),
    PACKET_RECEIPT_NOTIFICATION_RESPONSE((byte) 0x11),
    UNKNOWN((byte) 0xFF);

    public byte value;

    private DFUOperation(byte value) {
      this.value = value;
    }

    /**
     * Linear search; any byte with no matching constant yields UNKNOWN instead of throwing.
     */
    public static DFUOperation fromByte(byte value) {
      for (DFUOperation operation : DFUOperation.values()) {
        if (operation.value == value) {
          return operation;
        }
      }
      return UNKNOWN;
    }
  }

  public enum DFUOperationStatus {
    OPERATION_SUCCESSFUL_WITH_RESPONSE((byte) 0x01),
    OPERATION_INVALID_RESPONSE((byte) 0x02),
    OPERATION_NOT_SUPPORTED_RESPONSE((byte) 0x03),
    DATA_SIZE_EXCEEDS_LIMIT_RESPONSE((byte) 0x04),
    CRC_ERROR_RESPONSE((byte) 0x05),
    PACKET_RECEIPT_NOTIFICATION_RESPONSE((byte) 0x06),
    UNKNOWN((byte) 0xFF);

    public byte value;

    private DFUOperationStatus(byte value) {
      this.value = value;
    }
  }

  public enum DFUInitPacketParameter {
    START_INIT_PACKET((byte) 0x00),
    END_INIT_PACKET((byte) 0x01);

    public final byte value;

    private DFUInitPacketParameter(byte value) {
      this.value = value;
    }
  }

  public enum DFUFirmwareType {
    SOFT_DEVICE((byte) 0x01),
    BOOTLOADER((byte) 0x02),
    SOFT_DEVICE_AND_BOOTLOADER((byte) 0x03),
    APPLICATION((byte) 0x04);

    public final byte value;

    private DFUFirmwareType(byte value) {
      this.value = value;
    }
  }

  /**
   * Ends a run. It closes the firmware stream, then either emits FINISH, which the takeWhile in
   * startUpgrade uses to complete the caller's observable, or errors the progress subject with the
   * cause. When there is no cause, it falls back to DFU_FAILED.
   */
  public void onCompletedFirmwareUpgrade(RxBluetoothDevice gatt, final ZippedApplicationInputStream zippedApplicationInputStream,
                                         boolean isComplete, Throwable e) {
    // Close stream to the firmware zip file.
    try {
      zippedApplicationInputStream.close();
    } catch (Exception ex) {
      Journal.log("Failed to close zippedApplicationInputStream");
    }

    if (isComplete) {
      onDfuProgress.onNext(new DfuData(DfuData.Command.FINISH, gatt.getAddress(), 0));
    } else {
      if (e != null) {
        onDfuProgress.onError(e);
      } else {
        onDfuProgress.onError(new BluetoothException(BluetoothException.Error.DFU_FAILED));
      }
      // Emitted on the old subject before it is replaced, so nested write and upload chains that
      // take until it stop as well.
      onDfuCompleted.onNext(true);
    }

    // The old progress subject may have terminated with an error and cannot emit again; the next
    // startUpgrade works on these new instances.
    onDfuProgress = PublishSubject.create();
    onDfuCompleted = PublishSubject.create();
    onDfuFailed = PublishSubject.create();
  }

  /**
   * Returns START at once, then PROGRESS items, and completes on FINISH or errors on failure.
   * Nothing is written to the device until the result is subscribed, because the exchange starts
   * in doOnSubscribe. priority only sets the delay between image packets.
   */
  public Observable<DfuData> startUpgrade(final RxBluetoothDevice device, final int priority, final List<UUID> servicesToEnable) {
    Journal.log("Open firmware file stream.");
    final ZippedApplicationInputStream zippedApplicationInputStream;
    try {
      AssetManager assetManager = context.getAssets();
      // The image comes from a fixed asset name; a failure to open it is logged to Crashlytics and
      // returned as an error observable.
      InputStream inputStream = assetManager.open("705250_Futura_II_Wucu_P05_14.0.1.zip");
      zippedApplicationInputStream = new ZippedApplicationInputStream(inputStream);
    } catch (IOException e) {
      Crashlytics.logException(e);
      return Observable.error(e);
    }

    lastProgress = 0;

    Observable<DfuData> progressObservable = onDfuProgress
        .doOnSubscribe(disposable -> {
          // Read once here; it is the divisor for every progress percentage.
          final int applicationSize = zippedApplicationInputStream.applicationSize;

          // this.disposable is needed because the lambda parameter shadows the field.
          this.disposable.add(device.enableNotifications(servicesToEnable, false)
              .take(1)
              .concatMap(success -> device.setCharacteristicNotification(DBCharacteristic.DFUControlPoint, true))
              .concatMap(success -> {
                Journal.log("Send start DFU request.");
                return device.write(DBCharacteristic.DFUControlPoint, new byte[]{DFUOperation.START_DFU_REQUEST.value, DFUFirmwareType.APPLICATION.value}, 2);
              })
              .concatMap(success -> {
                Journal.log("Send firmware file size.");
                // Twelve bytes holding three little-endian ints: two zeros, then the image size.
                // For a 100,000-byte image the last four bytes are A0 86 01 00.
                ByteBuffer buffer = ByteBuffer.wrap(new byte[3 * 4]);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putInt(0);
                buffer.putInt(0);
                buffer.putInt(applicationSize);
                byte[] meta = buffer.array();
                Journal.log("Meta data "+Arrays.toString(meta)+" image size: "+String.valueOf(applicationSize));
                return device.write(DBCharacteristic.DFUPacket, meta, 1);
              })
              .toFlowable(BackpressureStrategy.BUFFER)
              .concatMap(characteristic -> device.onCharacteristicChanged.toFlowable(BackpressureStrategy.BUFFER))
              .filter(data -> data.characteristic.getUuid().equals(DBCharacteristic.DFUControlPoint.uuid))
              .takeUntil(device.onCharacteristicWriteFailed.toFlowable(BackpressureStrategy.BUFFER).map(workout -> { throw workout; }))
              .takeUntil(onDfuFailed.toFlowable(BackpressureStrategy.BUFFER).flatMap(Flowable::error))
              .takeUntil(onDfuCompleted.toFlowable(BackpressureStrategy.BUFFER))
              .takeUntil(receiver.onAdapterStateChange.toFlowable(BackpressureStrategy.BUFFER).map(state -> {
                throw new BluetoothException(BluetoothException.Error.BLUETOOTH_TURNED_OFF);
              }))
              .takeUntil(device.onConnectionStateChange.toFlowable(BackpressureStrategy.BUFFER).map(state -> {
                throw new BluetoothException(BluetoothException.Error.LOST_CONTACT);
              }))
              .takeUntil(device.onRemoved.toFlowable(BackpressureStrategy.BUFFER).map(state -> {
                throw new BluetoothException(BluetoothException.Error.DEVICE_REMOVED);
              }))
              .timeout(35, TimeUnit.SECONDS)
              .subscribeOn(Schedulers.single())
              .subscribe(characteristicOperation -> {
                // Any exception thrown in this handler, including the one for a failed status,
                // cancels the chain and reaches the error handler, which ends the run as failed.
                ByteBuffer bb = ByteBuffer.wrap(characteristicOperation.characteristic.getValue());
                bb.order(ByteOrder.LITTLE_ENDIAN);
                // A receipt notification carries this opcode followed by a little-endian int of
                // bytes received so far.
                if (DFUOperation.fromByte(bb.get()) == DFUOperation.PACKET_RECEIPT_NOTIFICATION_RESPONSE) {
                  int totalBytesReceived = bb.getInt();
                  final String address = device.getAddress();
                  // Integer percentage: 50,000 of 200,000 bytes gives 25. An image size of 0 makes
                  // this division throw, which fails the run.
                  final int progress = (totalBytesReceived * 100 / applicationSize);
                  // Only rising values, or 0, are emitted. With 200,000 bytes, receipts at 2,000
                  // and 2,400 bytes both give 1, so only the first is sent.
                  if (progress > lastProgress || progress == 0) {
                    Journal.log(progress + " %");
                    onDfuProgress.onNext(new DfuData(DfuData.Command.PROGRESS, address, progress));
                  }
                  lastProgress = progress;
                  return;
                } else {
                  // Any other notification is read as a response. The first byte was already
                  // consumed, this second byte names the request being answered, and the third is
                  // its status. Bytes 10 01 01 mean start request, successful.
                  DFUOperation requestOperation = DFUOperation.fromByte(bb.get());
                  byte operationStatusValue = bb.get();
                  // A status byte with no matching constant stays UNKNOWN and is treated as a
                  // failure.
                  DFUOperationStatus operationStatus = DFUOperationStatus.UNKNOWN;

                  for (DFUOperationStatus status : DFUOperationStatus.values()) {
                    if (status.value == operationStatusValue) {
                      operationStatus = status;
                      break;
                    }
                  }

                  if (!operationStatus.equals(DFUOperationStatus.OPERATION_SUCCESSFUL_WITH_RESPONSE)) {
                    Journal.log("DFU Response: Operation status was not successful");
                    throw new BluetoothException(BluetoothException.Error.DFU_FAILED);
                  }

                  // Requests not listed here, including UNKNOWN, are ignored, and the chain waits
                  // for the next notification until the timeout.
                  switch (requestOperation) {
                    case START_DFU_REQUEST:
                      Journal.log("Send firmware initialize packet.");
                      // Each nested write chain stops with onDfuCompleted and forwards its error
                      // to onDfuFailed, so any failure ends the main chain.
                      this.disposable.add(device.write(DBCharacteristic.DFUControlPoint,
                          new byte[]{
                              DFUOperation.INITIALIZE_DFU_PARAMETERS_REQUEST.value,
                              DFUInitPacketParameter.START_INIT_PACKET.value
                          }, 2)
                          .concatMap(success1 -> {
                            Journal.log("Send firmware meta data.");
                            // The init bytes from the zip go to the packet characteristic, after
                            // the start-init control command.
                            return device.write(DBCharacteristic.DFUPacket, zippedApplicationInputStream.applicationInitBytes, 1);
                          })
                          .takeUntil(onDfuCompleted)
                          .subscribe(
                              success -> {/* Success communicating with device */},
                              e -> onDfuFailed.onNext(e)));
                      break;
                    case INITIALIZE_DFU_PARAMETERS_REQUEST:
                      // Tell the device how frequent it should inform us about the number of bytes it has received.
                      this.disposable.add(
                          device.write(DBCharacteristic.DFUControlPoint, new byte[]{DFUOperation.PACKET_RECEIVED_NOTIFICATION_REQUEST.value, 20, 0}, 2)
                              .concatMap(success -> {
                                Journal.log("Tell the device to enter receive state.");
                                return device.write(DBCharacteristic.DFUControlPoint, new byte[]{DFUOperation.RECEIVE_FIRMWARE_IMAGE_REQUEST.value}, 2);
                              })
                              .takeUntil(onDfuCompleted)
                              .subscribe(
                                  data -> {
                                    Journal.log("Begin uploading firmware image...");
                                    // Delay grows by 8 ms per priority step and is capped at 40.
                                    // Priority 1 gives 0, 3 gives 16, and 6 or more gives 40.
                                    // Priority 0 or below gives a non-positive value and no pause.
                                    long packetDelay = (priority - 1) * 8;
                                    if (packetDelay > 40 || priority > 6) packetDelay = 40;
                                    final long finalPacketDelay = packetDelay;
                                    Journal.log("Upload packet delay set to " + String.valueOf(finalPacketDelay) + " ms");
                                    // Write the firmware image in 20 byte packets, pausing after each one.
                                    this.disposable.add(
                                        zippedApplicationInputStream.readBytes(20)
                                            .concatMap(packet -> device.write(DBCharacteristic.DFUPacket, packet, 1).toFlowable(BackpressureStrategy.BUFFER))
                                            .takeUntil(onDfuCompleted.toFlowable(BackpressureStrategy.BUFFER))
                                            .subscribe(
                                                packet -> {
                                                  if (finalPacketDelay > 0) {
                                                    // Blocks the thread delivering this write result for
                                                    // the chosen delay.
                                                    Thread.sleep(finalPacketDelay);
                                                  }
                                                },
                                                e -> {
                                                  // Errors are passed on to onDfuFailed.
                                                  onDfuFailed.onNext(e);
                                                }));
                                  },
                                  e -> onDfuFailed.onNext(e)));
                      break;
                    case RECEIVE_FIRMWARE_IMAGE_REQUEST:
                      Journal.log("Image transfer completed. Validate firmware.");
                      this.disposable.add(device.write(DBCharacteristic.DFUControlPoint, new byte[]{DFUOperation.VALIDATE_FIRMWARE_REQUEST.value}, 2)
                          .takeUntil(onDfuCompleted)
                          .subscribe(
                              success -> {/* Success communicating with device */},
                              e -> onDfuFailed.onNext(e)));
                      break;
                    case VALIDATE_FIRMWARE_REQUEST:
                      Journal.log("Activate firmware and restart device");
                      this.disposable.add(device.write(DBCharacteristic.DFUControlPoint, new byte[]{DFUOperation.ACTIVATE_AND_RESET_REQUEST.value}, 2)
                          .takeUntil(onDfuCompleted)
                          .subscribe(
                              success -> {/* Success communicating with device */},
                              e -> onDfuFailed.onNext(e),
                              () -> onDfuCompleted.onNext(true)));
                      break;
                  }
                }
              }, e -> {
                // Timeouts, thrown failures and takeUntil errors all end here as a failed run.
                onCompletedFirmwareUpgrade(device, zippedApplicationInputStream, false, e);
              }, () -> {
                // Reached when onDfuCompleted completes the chain, either after activation or
                // after the caller disposes.
                onCompletedFirmwareUpgrade(device, zippedApplicationInputStream, true, null);
              }));

        })
        .takeWhile(data -> !data.command.equals(DfuData.Command.FINISH))
        .doOnDispose(() -> onDfuCompleted.onNext(true));

    DfuData startData = new DfuData(DfuData.Command.START, device.getAddress(), 0);

    // START goes out before progressObservable is subscribed, so it precedes any device traffic.
    return progressObservable.startWith(startData);
  }

  @Override
  public void onCreate(Scheduler bluetoothScheduler) {
    // do nothing
  }
}
