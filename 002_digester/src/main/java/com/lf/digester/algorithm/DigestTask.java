/*
 * Sorts URLs into three groups in two passes. The first pass reads each URL as a digest file
 * through the CheckRunner and keeps those that read, plus the targets their entries name. The
 * second pass marks every URL in neither group as standalone. Call run before the getters, which
 * copy what run gathered into arrays.
 */
package com.lf.digester.algorithm;

import com.lf.commons.concurrent.TaskExecutor;
import com.lf.commons.config.Settings;
import com.lf.digester.cache.check.CheckRunner;
import com.lf.digester.cache.model.DigestEntry;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.vfslib.net.VFSUtils;

import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * Sorts URLs by reading them: digest URLs, the target URLs they name, and standalone URLs that
 * are neither.
 */
public class DigestTask implements Runnable {

  final FileObject[] urls;
  final Settings settings;
  final CheckRunner check;

  final Vector digestUrls = new Vector(0);
  final Vector targetUrls = new Vector(0);
  final Vector standaloneUrls = new Vector(0);

  public DigestTask(TaskExecutor executor, FileObject[] urls, Settings settings, CheckRunner check) {
    this.urls = urls;
    this.settings = settings;
    this.check = check;
  }

  @Override
  public void run() {
    for (FileObject url : urls) {
      Vector entries = new Vector(0);
      // URLs whose detected type is 100 are never read. Only a read status of 1 makes a URL a
      // digest URL; otherwise its entries are dropped.
      if (UrlTypeDetector.detectFileType(url.getName().getURI(), settings) != 100
          && check.read(url, entries).getStatus() == 1) {
        digestUrls.addElement(url);
        for (Object entry : entries) {
          FileObject target = ((DigestEntry) entry).getTargetFile();
          // Entries without a target are skipped, and the contains check keeps each target once
          // even when several digest files name it.
          if (target != null && !VFSUtils.contains(targetUrls, target)) targetUrls.addElement(target);
        }
      }
    }
    // This pass needs both lists complete, so a URL named as a target by a later digest file is
    // still kept out of standalone.
    for (FileObject url : urls) {
      if (!VFSUtils.contains(digestUrls, url) && !VFSUtils.contains(targetUrls, url)) standaloneUrls.addElement(url);
    }
  }

  public FileObject[] getDigestUrls() {
    return (FileObject[]) digestUrls.toArray(new FileObject[0]);
  }

  public FileObject[] getTargetUrls() {
    return (FileObject[]) targetUrls.toArray(new FileObject[0]);
  }

  public FileObject[] getStandaloneUrls() {
    return (FileObject[]) standaloneUrls.toArray(new FileObject[0]);
  }
}
