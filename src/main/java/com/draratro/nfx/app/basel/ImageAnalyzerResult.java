/*
 * Carries analysis output: original and scaled size, face, person and point rectangles, a centre
 * point, a region of interest and a list of colours. Getters return the stored objects and setters
 * store the given references, so callers share state with the result. It is Parcelable so it can
 * pass between components.
 */
package com.draratro.nfx.app.basel;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageAnalyzerResult implements Parcelable {
	private int mWidth        = 0;
	private int mHeight       = 0;
	private int mScaledWidth  = 0;
	private int mScaledHeight = 0;
	private List<Rect> mFaces  = new ArrayList<Rect>();
	private List<Rect> mPeople = new ArrayList<Rect>();
	private List<Rect> mPoints = new ArrayList<Rect>();
	private PointF mCenterOfGravity = new PointF();
	private Rect mRegionOfInterest = new Rect();
	private List<int[]> mColors = new ArrayList<int[]>();

	public ImageAnalyzerResult() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misaligns every later field.
	 */
	private ImageAnalyzerResult(Parcel in) {
		mWidth         = in.readInt();
		mHeight        = in.readInt();
		in.readTypedList(mFaces, Rect.CREATOR);
		in.readTypedList(mPeople, Rect.CREATOR);
		in.readTypedList(mPoints, Rect.CREATOR);
		mCenterOfGravity.readFromParcel(in);
		mRegionOfInterest.readFromParcel(in);
		// Colours come back as the int arrays written by writeList; Parcel handles int[] itself,
		// so no class loader is needed.
		in.readList(mColors, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PointF getCenterOfGravity() {
		return mCenterOfGravity;
	}

	public List<int[]> getColors() {
		return mColors;
	}

	public List<Rect> getFaces() {
		return mFaces;
	}

	public int getHeight() {
		return mHeight;
	}

	public List<Rect> getPeople() {
		return mPeople;
	}

	public List<Rect> getPoints() {
		return mPoints;
	}

	public Rect getRegionOfInterest() {
		return mRegionOfInterest;
	}

	public int getScaledHeight() {
		return mScaledHeight;
	}

	public int getScaledWidth() {
		return mScaledWidth;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setCenterOfGravity(PointF center) {
		mCenterOfGravity = center;
	}

	public void setColors(List<int[]> mainColors) {
		mColors = mainColors;
	}

	public void setFaces(List<Rect> faces) {
		mFaces = faces;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setPeople(List<Rect> people) {
		mPeople = people;
	}

	public void setPoints(List<Rect> points) {
		mPoints = points;
	}

	public void setRegionOfInterest(Rect roi) {
		mRegionOfInterest = roi;
	}

	public void setScaledHeight(int scaledHeight) {
		mScaledHeight = scaledHeight;
	}

	public void setScaledWidth(int scaledWidth) {
		mScaledWidth = scaledWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * Rect and PointF write themselves, and the Rect lists use writeTypedList, which the
	 * constructor reads back with Rect.CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		out.writeTypedList(mFaces);
		out.writeTypedList(mPeople);
		out.writeTypedList(mPoints);
		mCenterOfGravity.writeToParcel(out, flags);
		mRegionOfInterest.writeToParcel(out, flags);
		out.writeList(mColors);
	}

	/**
	 * Required by Parcelable; Android uses it to rebuild results through the private constructor.
	 */
	public static final Parcelable.Creator<ImageAnalyzerResult> CREATOR
		= new Parcelable.Creator<ImageAnalyzerResult>() {
			public ImageAnalyzerResult createFromParcel(Parcel in) {
				return new ImageAnalyzerResult(in);
			}

			public ImageAnalyzerResult[] newArray(int size) {
				return new ImageAnalyzerResult[size];
			}
		};
}
