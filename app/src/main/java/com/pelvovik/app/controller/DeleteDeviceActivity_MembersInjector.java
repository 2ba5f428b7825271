/*
 * Dagger members injector that sets DeleteDeviceActivity's subscription DAO from a provider given
 * to create, asking the provider again on every injection.
 */
package com.pelvovik.app.controller;

import com.pelvovik.app.model.device.SubscriptionDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeleteDeviceActivity_MembersInjector implements MembersInjector<DeleteDeviceActivity> {
  private final Provider<SubscriptionDao> subscriptionDaoProvider;

  @Override
  public final void injectMembers(DeleteDeviceActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.subscriptionDao = subscriptionDaoProvider.get();
  }

  /**
   * Private so instances come only through create; the assert checks for null only when assertions
   * are enabled.
   */
  private DeleteDeviceActivity_MembersInjector(Provider<SubscriptionDao> subscriptionDaoProvider){
    super();
    assert subscriptionDaoProvider != null;
    this.subscriptionDaoProvider = subscriptionDaoProvider;
  }

  public static MembersInjector<DeleteDeviceActivity> create(Provider<SubscriptionDao> subscriptionDaoProvider) {
    return new DeleteDeviceActivity_MembersInjector(subscriptionDaoProvider);
  }
}
