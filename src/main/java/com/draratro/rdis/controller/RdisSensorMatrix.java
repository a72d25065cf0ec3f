package com.draratro.rdis.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps at most one 3x3 matrix, stored as 9 floats, per sensor type. Lookups scan the list
 * linearly.
 */
public class RdisSensorMatrix {

	/** Z方向に 0[deg]*/
	private static final float[] R_Z0 = {
		1.0f, 0.0f, 0.0f,
		0.0f, 1.0f, 0.0f,
		0.0f, 0.0f, 1.0f,
	};

	/** Z方向に -90[deg] */
	private static final float[] R_Z90 = {
		0.0f, -1.0f, 0.0f,
		1.0f, 0.0f, 0.0f,
		0.0f,  0.0f, 1.0f,
		};
    private static final int SENSOR_MATRIX_LEN = 9;

    private List<SensorMatrix> mMatrixList = new ArrayList<SensorMatrix>();

	/**
	 * check matrix and set it to local list for getting back.
	 * if true set to list, otherwise return false.
	 * @param isReplace:検索してmatrixが見つかった時にmatrixを置き換えるか追加のみにするか。
	 */
	private boolean setMatrixMain(int sensorType, float[] rotationMatrix, boolean isReplace){
		//check matrix
		if (rotationMatrix.length != SENSOR_MATRIX_LEN) {
			// Any length other than 9 is rejected. A null array throws NullPointerException at the
			// length check.
			return false;
		}

		// sensor type check.
		SensorMatrix matrix = null;
		for(Iterator<SensorMatrix> it = mMatrixList.iterator(); it.hasNext();){
			SensorMatrix tmp = it.next();
			if(tmp.getType() == sensorType){
				matrix = tmp;
				break;
			}
		}

		// The first matrix for a type is stored as a copy. Later calls with isReplace copy into
		// that same array, so arrays already returned by getMatrix see the new values.
		if (matrix == null) {
			// 新規追加
			mMatrixList.add(new SensorMatrix(sensorType, rotationMatrix));
		} else if (isReplace) {
			matrix.copyMatrix(rotationMatrix);
		}

		return true;
	}

	/**
	 * get matrix
	 * @param sensorType
	 * @return the matrix for the sensor type, or null if none is set.
	 */
	public float[] getMatrix(int sensorType){
		SensorMatrix matrix = null;
		for(Iterator<SensorMatrix> it = mMatrixList.iterator(); it.hasNext();){
			SensorMatrix tmp = it.next();
			if(tmp.getType() == sensorType){
				matrix = tmp;
				break;
			}
		}
		if(matrix != null){
			// Returns the stored array itself, so writes by the caller change the kept matrix.
			return matrix.getMatrix();
		}
		return null;
	}

	/**check matrix and set it to local list for getting back.
	 * if true set to list, otherwise return false.
	 */
	public boolean setMatrix(int sensorType, float[] rotationMatrix){
		return setMatrixMain(sensorType, rotationMatrix, true);
	}



	/**
	 * update sensor matrix by Sensor Enabled List.
	 */
	public void update(Context context){
		// Adds a default for every sensor on the device: Z -90 degrees for accelerometer,
		// gyroscope and magnetic field, identity for the rest. isReplace is false, so matrices
		// already set are left untouched.
		SensorManager manager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = manager.getSensorList(Sensor.TYPE_ALL);
		for(Sensor sensor : sensorList){
			int type = sensor.getType();
			float[] matrix = R_Z0;
			if(type == Sensor.TYPE_ACCELEROMETER
					|| type == Sensor.TYPE_GYROSCOPE
					|| type == Sensor.TYPE_MAGNETIC_FIELD){
				matrix = R_Z90;
			}
			setMatrixMain(type, matrix, false);
		}
	}

	public class SensorMatrix{
		private int type;
		private float[] matrix;

		public SensorMatrix(int type, float[] matrix){
			this.type = type;
			// Cloned so that the shared R_Z0 and R_Z90 constants and the caller's array are never
			// aliased.
			this.matrix = matrix.clone();
		}

		public void copyMatrix(float[] src) {
		    // Copies at most the stored length; a shorter source overwrites only its leading
		    // entries.
		    int dstLen = src.length;
		    if(dstLen > this.matrix.length){
		        dstLen = this.matrix.length;
		    }
		    System.arraycopy(src, 0, this.matrix, 0, dstLen);
		}

		public float[] getMatrix(){
			return matrix;
		}

		public int getType() {
			return type;
		}
	}
}
