package com.draratro.csx.enclave.client.entity.interaction;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

/**
 * Entity Interaction
 *
 */
public interface IEntityInteraction  extends IClientApi {
  // Entityからのコマンド実行
  public int execCommand(String entityId, String commandIdentifier, final JSONObject  arguments, JSONObject[] results);

  // CommandExecutorの登録
  public int setCommandExecutor(IEntityCommandExecutor executor);

  // CommandExecutorの解除
  public int unsetCommandExecutor();
}
