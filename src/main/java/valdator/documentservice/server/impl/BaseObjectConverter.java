/*
 * Abstract base for object converters that keeps the statistic holder passed to
 * setDocumentServiceStatisticHolder in a protected field, where subclasses can log through it.
 */
package valdator.documentservice.server.impl;

import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.ObjectServiceInterface;

/**
 * ObjectConverter Basisklasse
 * 
 * 
 */
public abstract class BaseObjectConverter implements ObjectServiceInterface {
  protected DocumentServiceStatisticHolder systemStatistic;

  public void setDocumentServiceStatisticHolder(DocumentServiceStatisticHolder holder) {
    systemStatistic = holder;
  }
}
