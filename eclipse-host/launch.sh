#!/usr/bin/env bash
# Starts the license plug-in in a real Eclipse IDE workbench, with the example product bundle
# (example/) and the native CLL stand-in (target/libclljni.so). Needs Debian's libgtk-3-0 and
# libbatik-java; on a machine without a screen run it as: xvfb-run -a eclipse-host/launch.sh
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
host=$top/target/eclipse

[ -f target/cll.jar ] && [ -f target/libclljni.so ] || mvn -B -q package -DskipTests
if [ ! -d "$host/plugins" ]; then
	# the Eclipse platform bundles from Maven Central, without Maven's batik (no OSGi headers)
	mvn -B -q -f eclipse-host/pom.xml dependency:copy-dependencies -DoutputDirectory="$host/plugins" \
		-DexcludeGroupIds=org.apache.xmlgraphics -DexcludeArtifactIds=xml-apis-ext
fi

bundles=()
for jar in "$host"/plugins/*.jar /usr/share/java/batik-{css,util,i18n,gui-util}.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi-*) continue ;;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
	org.eclipse.core.runtime-*) start=@start ;;
	*) start= ;;
	esac
	bundles+=("reference:file:$jar$start")
done
bundles+=("reference:file:$top/target/cll.jar" "reference:file:$top/example/")

mkdir -p "$host/configuration" "$host/licenses"
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "osgi.install.area=file:$host/"
} > "$host/configuration/config.ini"

exec java -Djava.library.path="$top/target" -jar "$host"/plugins/org.eclipse.osgi-*.jar \
	-configuration "$host/configuration" -data "$top/target/workspace" -consoleLog -nosplash -clean "$@"
