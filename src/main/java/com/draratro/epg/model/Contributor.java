/*
 * Models a person credited in the programme guide, with biographical strings, a list of
 * contribution roles and a list of images, and carries them through an Android Parcel. The nested
 * Contribution type pairs a role with a type string that also becomes its id. Parceling writes the
 * base fields first and then this class's fields in a fixed order, and the Parcel constructor
 * reads them back in that same order.
 */
package com.draratro.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.metafrontclient.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class Contributor extends EpgObject {

	/**
	 * Each Contribution is an Atom keyed by a string id; the no-argument constructor starts with
	 * an empty id.
	 */
	public static class Contribution extends Atom<String> {
		public static final Parcelable.Creator<Contribution> CREATOR = new Parcelable.Creator<Contribution>() {
			public Contribution createFromParcel(Parcel source) {
				return new Contribution(source);
			}

			public Contribution[] newArray(int size) {
				return new Contribution[size];
			}
		};

		private String mRole;
		private String mType;

		public Contribution() {
			super("");
		}

		public String role() {
			return mRole;
		}

		public String type() {
			return mType;
		}

		/**
		 * Reads the role and then the type after the base fields, the same order writeToParcel
		 * uses; changing one side without the other misaligns every later value.
		 */
		public Contribution(Parcel source) {
			super(source);
			mRole = source.readString();
			mType = source.readString();
		}

		public Contribution role(String role) {
			this.mRole = role;
			return this;
		}

		public Contribution type(String type) {
			// Setting the type also overwrites the id, so two contributions with the same type end
			// up with equal ids; e.g. type("actor") gives id "actor".
			this.id(type);
			this.mType = type;
			return this;
		}

		public Contribution(String id) {
			super(id);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(mRole);
			dest.writeString(mType);
		}
	}

	public static final Parcelable.Creator<Contributor> CREATOR = new Parcelable.Creator<Contributor>() {

		@Override
		public Contributor createFromParcel(Parcel source) {
			return new Contributor(source);
		}

		@Override
		public Contributor[] newArray(int size) {
			return new Contributor[size];
		}

	};

	private String mBio;
	private String mBirthDate;
	private String mBirthPlace;
	/**
	 * The lists are final and handed out directly by contributions() and images(), so callers add
	 * to or read the live list rather than a copy.
	 */
	private final List<Contribution> mContributions = new ArrayList<Contribution>();
	private String mDeathDate;
	private final List<Image> mImages = new ArrayList<Image>();
	private String mName;
	private ProgramFeed mRecommendations;

	public Contributor() {
		super();
	}

	/**
	 * @return the bio
	 */
	public String bio() {
		return mBio;
	}

	/**
	 * @return the birthDate
	 */
	public String birthDate() {
		return mBirthDate;
	}

	/**
	 * @return the birthPlace
	 */
	public String birthPlace() {
		return mBirthPlace;
	}

	/**
	 * @return the deathDate
	 */
	public String deathDate() {
		return mDeathDate;
	}

	/**
	 * @return the name
	 */
	public String name() {
		return mName;
	}

	/**
	 * @return the recommendations
	 */
	public ProgramFeed recommendations() {
		return mRecommendations;
	}

	/**
	 * @param bio
	 *            the bio to set
	 */
	public Contributor bio(String bio) {
		this.mBio = bio;
		return this;
	}

	/**
	 * @param birthDate
	 *            the birthDate to set
	 */
	public Contributor birthDate(String birthDate) {
		this.mBirthDate = birthDate;
		return this;
	}

	/**
	 * @param birthPlace
	 *            the birthPlace to set
	 */
	public Contributor birthPlace(String birthPlace) {
		this.mBirthPlace = birthPlace;
		return this;
	}

	/**
	 * @param deathDate
	 *            the deathDate to set
	 */
	public Contributor deathDate(String deathDate) {
		this.mDeathDate = deathDate;
		return this;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public Contributor name(String name) {
		this.mName = name;
		return this;
	}

	/**
	 * @param recommendations
	 *            the recommendations to set
	 */
	public Contributor recommendations(ProgramFeed recommendations) {
		this.mRecommendations = recommendations;
		return this;
	}

	public Contributor(Parcel source) {
		super(source);
		mBio = source.readString();
		mBirthDate = source.readString();
		mBirthPlace = source.readString();
		// readList appends to the lists already created, so the order bio, birth date, birth
		// place, contributions, images, name must stay in step with writeToParcel.
		source.readList(mContributions, Contribution.class.getClassLoader());
		source.readList(mImages, Image.class.getClassLoader());
		mName = source.readString();
	}

	public Contributor(String id) {
		super(id);
	}

	/**
	 * Appends without checking for duplicates or null, so the same contribution can appear more
	 * than once.
	 */
	public Contributor contribution(Contribution contribution) {
		mContributions.add(contribution);
		return this;
	}

	public List<Contribution> contributions() {
		return mContributions;
	}

	/**
	 * Scans the images linearly and returns true at the first whose size equals the argument; an
	 * empty list gives false.
	 */
	public boolean hasImage(int size) {
		for (Image i : mImages) {
			if (i.size() == size) {
				return true;
			}
		}
		return false;
	}

	public Contributor image(Image image) {
		this.mImages.add(image);
		return this;
	}

	public List<Image> images() {
		return mImages;
	}

	@Override
	public EpgObject.Kind kind() {
		return Kind.CONTRIBUTOR;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mBio);
		dest.writeString(mBirthDate);
		dest.writeString(mBirthPlace);
		dest.writeList(mContributions);
		dest.writeList(mImages);
		dest.writeString(mName);
	}
}
