/*
 * Binder that FakeService returns from onBind; it gives bound clients the service instance it
 * holds.
 */
package com.norverio.ads.fakecallsms.services;

import android.os.Binder;

public class ServiceBinder extends Binder {
	private FakeService fakeService;

	public ServiceBinder(FakeService fake) {
		this.fakeService = fake;
	}

	public FakeService getFakeService() {
		return fakeService;
	}
}
