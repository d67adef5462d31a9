// Stand-in for the Zendesk support SDK (com.zendesk.service), which no registry serves. The project's copied Zendesk
// interfaces only name this callback type; nothing calls its members.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
}
