/*
 * Obtains one device identifier from the MDID SDK and hands it, or an error, to an AppIdsUpdater.
 * getDeviceIds starts the SDK with this object as listener and reports the error codes it
 * recognises. OnSupport then tries OAID, then VAID, then AAID, reports the first non-empty one,
 * and shuts the supplier down.
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void onIdsAvalid(String ids);
        void onError(int code, String message);
    }

    /**
     * Receives the result, either from getDeviceIds on a recognised init code or later from
     * OnSupport.
     */
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callBack) {
        _listener = callBack;
    }

    public void getDeviceIds(Context cxt) {
        long timeCost = System.currentTimeMillis();
        // Each code tested below that has a message is passed to onError; 1008614 and any unlisted
        // code send nothing from here.
        int errCode = CallFromReflect(cxt);
        timeCost = System.currentTimeMillis() - timeCost;
        if (errCode == 1008612) {
            _listener.onError(errCode,"不支持的设备");
        } else if (errCode == 1008613) {
            _listener.onError(errCode,"加载配置文件出错");
        } else if (errCode == 1008611) {
            _listener.onError(errCode,"不支持的设备厂商");
        } else if (errCode == 1008614) {

        } else if (errCode == 1008615) {
            _listener.onError(errCode,"反射调用出错");
        }
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier _supplier) {
        // An absent or unsupported supplier reports code 100 and returns without calling shutDown.
        if(_supplier == null || !_supplier.isSupported()){
            if(_listener != null){
                _listener.onError(100,"supplier is null");
            }
            return;
        }
        String oaid = _supplier.getOAID();
        if(oaid != null && !TextUtils.isEmpty(oaid)){
            reportDeviceId(_supplier, oaid);
            return;
        }
        //获取VAID OAID委托标识符
        String vaid=_supplier.getVAID();
        if(vaid != null && !TextUtils.isEmpty(vaid)){
            reportDeviceId(_supplier, vaid);
            return;
        }
        //获取AAID 匿名补充标识符
        String aaid=_supplier.getAAID();
        if(aaid != null && !TextUtils.isEmpty(aaid)){
            reportDeviceId(_supplier, aaid);
            return;
        }
        // Reached only when OAID, VAID and AAID are all null or empty; the supplier is shut down
        // and code 101 is reported.
        _supplier.shutDown();
        if(_listener != null){
            _listener.onError(101,"get deviceId error");
        }
    }

    /**
     * Shuts the supplier down before delivering the id, so it is released on every success path.
     */
    private void reportDeviceId(IdSupplier _supplier, String deviceId){
        _supplier.shutDown();
        if(_listener != null){
            _listener.onIdsAvalid(deviceId);
        }
    }
}
