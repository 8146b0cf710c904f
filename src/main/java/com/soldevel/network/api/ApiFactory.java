package com.soldevel.network.api;

import com.soldevel.network.network.RetrofitFactory;

/**
 * Creates the Retrofit services, each over a new client of RetrofitFactory.
 */
public class ApiFactory {

    /**
     * Each call builds a new service for baseUrl; nothing here keeps or reuses it.
     */
    public UserService createUserService(String baseUrl) {
        return RetrofitFactory.create(baseUrl).create(UserService.class);
    }

    public AccountsService createAccountsService(String baseUrl) {
        return RetrofitFactory.create(baseUrl).create(AccountsService.class);
    }
}
