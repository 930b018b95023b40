/*
 * RoboSpice request that posts an EventRequest to the events URL for one company. It returns
 * either the parsed Event[] or, on any failure, the caught exception as the result value.
 */
package com.elrivan.bcr.events;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.generalclasses.MyRestTemplate;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class EventsSpiceService extends SpringAndroidSpiceRequest<Object> {
	private EventRequest request;
	private int companyId;
	
	public EventsSpiceService(EventRequest request,int compnayId) {
		super(Object.class);
		this.request = request;
		this.companyId = compnayId;
	}
	
	@Override
	public Object loadDataFromNetwork() throws Exception 
	{
		Object events = null;
		try
		{
			// 3000 is handed to MyRestTemplate; the Jackson converter is added so the request is
			// written and the response read as JSON.
			RestTemplate rt = new MyRestTemplate(3000);
			rt.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			String url = Urls.getEventsUrl(companyId);
		    
		    MyApplication.logger.log(Level.INFO, "Jordan--------------->" +url);

		    // Success yields an Event[]; the declared result type is Object so the same slot can
		    // carry an exception.
		    events = rt.postForObject(url, request, Event[].class);
		    MyApplication.logger.log(Level.INFO, "Event Call Received");
		}
		catch(Exception e)
		{
			 StringWriter sw = new StringWriter();
			 PrintWriter pw = new PrintWriter(sw);
			 e.printStackTrace(pw);
             MyApplication.logger.log(Level.SEVERE, "********************************");
             MyApplication.logger.log(Level.SEVERE, sw.toString());
			 // Exceptions are returned rather than thrown, so RoboSpice reports success and
			 // listeners must test the result with instanceof before casting.
			 events = e;
		}
		return events;
	}

}
