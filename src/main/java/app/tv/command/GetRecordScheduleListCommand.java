/*
 * Builds the X_GetRecordScheduleList SOAP request. Callers set up to five optional parts through
 * chainable setters, and getArguments serializes the ones that are set. Condition, ordering, range
 * and genre are written with toXml, and channel is written with getFormattedCount. The output
 * order is fixed by getArguments, not by the order of the setter calls.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.Filter;
import dlna.metadata.RequestedCount;
import dlna.metadata.SearchCriteria;
import dlna.metadata.SortCriteria;
import dlna.metadata.StartingIndex;

public class GetRecordScheduleListCommand implements SoapRequest {

	public static final ServiceTypes TYPE = new ServiceTypes( 1 );
	
	public final static String NAME = "X_GetRecordScheduleList";
	
	public SearchCriteria condition = null;
	public Filter ordering = null;
	public StartingIndex range = null;
	public RequestedCount channel = null;
	public SortCriteria genre = null;
	
	public GetRecordScheduleListCommand() {
	}
	
	@Override
	public String getArguments() {
		// Output order is condition, ordering, range, channel, genre; unset parts are skipped, and
		// with none set the result is "".
		StringBuilder buffer = new StringBuilder();
		if( condition != null ) {
			buffer.append( condition.toXml() );
		}
		if( ordering != null ) {
			buffer.append( ordering.toXml() );
		}
		if( range != null ) {
			buffer.append( range.toXml() );
		}
		if( channel != null ) {
			// This part uses getFormattedCount instead of toXml.
			buffer.append( channel.getFormattedCount() );
		}
		if( genre != null ) {
			buffer.append( genre.toXml() );
		}
		return buffer.toString();
	}
	
	@Override
	public RequestKind getServiceInfo() {
		return TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	/**
	 * Each setter returns this so calls can be chained; passing null removes that part from the
	 * arguments.
	 */
	public GetRecordScheduleListCommand setOrdering( Filter ordering ) {
		this.ordering = ordering;
		return this;
	}
	
	public GetRecordScheduleListCommand setChannel( RequestedCount channel ) {
		this.channel = channel;
		return this;
	}	
	
	public GetRecordScheduleListCommand setCondition( SearchCriteria condition ) {
		this.condition = condition;
		return this;
	}	
	
	public GetRecordScheduleListCommand setGenre( SortCriteria genre ) {
		this.genre = genre;
		return this;
	}
	
	public GetRecordScheduleListCommand setRange( StartingIndex range ) {
		this.range = range;
		return this;
	}	
}
