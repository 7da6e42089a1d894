package com.cyrotia.audioguide.data.providers;

/**
 * A provider in a chain of responsibility: what it cannot find it asks next for.
 */
public abstract class AbstractAccessProviderChain implements IResourceAccessProvider {

	protected AbstractAccessProviderChain next;

	public void setNext(AbstractAccessProviderChain next) {
		this.next = next;
	}
}
