package com.priralio.GCAClient.service;

/**
 * The service side the commands are created for; ClientManager hands itself on as this.
 */
public interface ClientService {
}
